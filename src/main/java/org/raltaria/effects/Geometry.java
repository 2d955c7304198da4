package org.raltaria.effects;

/**
 * Offsets of a point on a circle from its centre, the angle in degrees clockwise from the top (the
 * way View rotation turns), so angle 0 or 360 is straight above the centre.
 */
final class Geometry {
    private Geometry() {
    }

    static float circleX(float radius, float angle) {
        return (float) (radius * Math.sin(Math.toRadians(angle)));
    }

    static float circleY(float radius, float angle) {
        return (float) (-radius * Math.cos(Math.toRadians(angle)));
    }
}
