/*
 * Runs a four-quadrant effect: each group of views starts stacked and shrunk at the screen centre,
 * grows out into a short diagonal line, spins back and forth three times, then slides out into a
 * longer line. Group j takes its start and end points, step direction, tilt angle and delays from
 * quadrants[j]; each view gets its own sequential AnimatorSet, and one set also carries the finish
 * and caller listeners.
 */
package org.raltaria.effects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class QuadrantAnimator extends BasePattern {

    /**
     * Subtracts the view's layout position to turn a screen point into a translation, then steps
     * step times along direction; step 2, direction (1, -1) and a side of 10 add 20 to x and take
     * 20 from y.
     */
    private PointF computeOffset(View view, PointF point, int step, Point direction, float x, float y){
        PointF origin = new PointF(point.x - view.getLeft(), point.y - view.getTop());
        return new PointF(origin.x + direction.x * step * x, origin.y + direction.y * step * y);
    }

    @Override
    public <T extends View> PatternResult createAnimators(List<List<T>> viewList, float groupWidth, float groupHeight, float width, float height, Animator.AnimatorListener listener) {
        List<AnimatorSet> animations = new ArrayList<>();
        float centerX = width / 2;
        float centerY = height / 2;

        // Views in a line are one tinySquareSide apart at the start and one squareSide apart at
        // the end, and the two translations scale by the same factors.
        float tinySquareSide = (float) (Math.sqrt(2) * groupWidth / 2 * 0.29166666f);
        float squareSide = (float) (1.25f * (Math.sqrt(2) * groupWidth / 2));
        float translation = (float) ((groupWidth + groupWidth * 0.29166666f * 12) * Math.cos(Math.PI / 4));
        float augmentedTranslation = (float) ((groupWidth + groupWidth * 1.25f * 12) * Math.cos(Math.PI / 4));

        // rotateDelay feeds spin1 and spin3; translateDelay feeds spin2 and translate.
        class Quadrant {
            PointF start;
            private final PointF end;
            Point direction;
            float angle;
            long rotateDelay;
            long translateDelay;

            Quadrant(PointF start, PointF end, Point direction, float angle, long rotateDelay, long translateDelay) {
                this.start = start;
                this.end = end;
                this.direction = direction;
                this.angle = angle;
                this.rotateDelay = rotateDelay;
                this.translateDelay = translateDelay;
            }
        }

        Quadrant[] quadrants = new Quadrant[4];
        quadrants[0] = new Quadrant(new PointF(centerX - (groupWidth / 2 - tinySquareSide / 2), centerY + translation - groupHeight), new PointF(centerX - (groupWidth / 2 - squareSide / 2), centerY + augmentedTranslation - groupHeight), new Point(1, -1), -45f, 418, 0);
        quadrants[1] = new Quadrant(new PointF(centerX - translation + (groupWidth / 2 - tinySquareSide / 2), centerY - groupHeight + 2 * (groupWidth / 2 - tinySquareSide / 2)), new PointF(centerX - augmentedTranslation + (groupWidth / 2 - squareSide / 2), centerY - groupHeight + 2 * (groupWidth / 2 - squareSide / 2)), new Point(1, 1), 45, 0, 836);
        quadrants[2] = new Quadrant(new PointF(centerX - translation + (groupWidth / 2 - tinySquareSide / 2), centerY - 2 * (groupWidth / 2 - tinySquareSide / 2)), new PointF(centerX - augmentedTranslation + (groupWidth / 2 - squareSide / 2), centerY - 2 * (groupWidth / 2 - squareSide / 2)), new Point(1, -1), -45, 0, 836);
        quadrants[3] = new Quadrant(new PointF(centerX - (groupWidth / 2 - tinySquareSide / 2), centerY - translation), new PointF(centerX - (groupWidth / 2 - squareSide / 2), centerY - augmentedTranslation), new Point(1, 1), 45, 418, 0);

        // Groups index the four quadrants, so viewList may hold at most four groups, and only a
        // fourth group gets the listeners.
        for (int j = 0; j < viewList.size(); j++) {
            List<T> viewSet = viewList.get(j);
            View leadCircle = viewSet.get(0);
            // Computed from the group's first view, then applied to every view of the group.
            PointF centerPosition = new PointF(centerX - (groupWidth / 2) - leadCircle.getLeft(), centerY - groupHeight / 2 - leadCircle.getTop());
            int i = 0;
            // Walks from last view to first, so i is 0 for the last view and bringToFront leaves
            // the first view drawn on top.
            for (int k = viewSet.size() - 1; k >= 0; k--) {
                View view = viewSet.get(k);
                view.bringToFront();
                view.setTranslationX(centerPosition.x);
                view.setTranslationY(centerPosition.y);
                view.setRotation(quadrants[j].angle);
                view.setScaleX(0);
                view.setScaleY(0);

                PointF start = computeOffset(view, new PointF(quadrants[j].start.x, quadrants[j].start.y), i, quadrants[j].direction, tinySquareSide, tinySquareSide);
                PointF end = computeOffset(view, new PointF(quadrants[j].end.x, quadrants[j].end.y), i, quadrants[j].direction, squareSide, squareSide);

                ObjectAnimator enlargeTransform = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationX", view.getTranslationX(), start.x), PropertyValuesHolder.ofFloat("translationY", view.getTranslationY(), start.y), PropertyValuesHolder.ofFloat("scaleX", 0, 1), PropertyValuesHolder.ofFloat("scaleY", 0, 1));
                enlargeTransform.setDuration(270);
                enlargeTransform.setStartDelay((viewSet.size() - k) * 38 + j * 500);

                // Read after the quadrant angle is set, so each spin runs between that angle and
                // 360 degrees less.
                ObjectAnimator spin1 = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), view.getRotation() - 360);
                spin1.setDuration(600);
                // The group offsets cancel: enlarge delay (size - k) * 38 + j * 500, plus 270 ms,
                // plus this delay gives 2270 + rotateDelay + (size - k) * 38, so quadrants 1 and 2
                // start spinning before 0 and 3, which follow 418 ms later.
                spin1.setStartDelay(quadrants[j].rotateDelay + (4 - j) * 500);
                ObjectAnimator spin2 = ObjectAnimator.ofFloat(view, "rotation", view.getRotation() - 360, view.getRotation());
                spin2.setStartDelay(quadrants[j].translateDelay + k * 76);
                spin2.setDuration(600);
                // The clone copies spin1's target and values; its delay is then replaced.
                ObjectAnimator spin3 = spin1.clone();
                spin3.setDuration(600);
                spin3.setStartDelay(quadrants[j].rotateDelay * 2 + (viewSet.size() - k) * 76);

                ObjectAnimator translate = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationX", start.x, end.x), PropertyValuesHolder.ofFloat("translationY", start.y, end.y));
                translate.setStartDelay(quadrants[j].translateDelay / 2 + k * 38);
                translate.setDuration(500);

                AnimatorSet animatorSet = new AnimatorSet();
                // This is the last set built; its translate waits an extra 40 ms.
                if (j == 3 && k == 0) {
                    translate.setStartDelay(translate.getStartDelay() + 40);
                    animatorSet.addListener(createFinishListener(viewList));
                    animatorSet.addListener(listener);
                }
                animatorSet.playSequentially(enlargeTransform, spin1, spin2, spin3, translate);
                animations.add(animatorSet);
                i++;
            }
        }

        return new PatternResult(animations);
    }
}
