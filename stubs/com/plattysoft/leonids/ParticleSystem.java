/*
 * Stand-in for the Leonids particle system library (com.plattysoft.leonids), which no registry here
 * serves. A plain working version: emitting puts a transparent view over the activity's content,
 * where up to maxParticles copies of the drawable fly out from one edge of the emitter view, each
 * for timeToLive milliseconds, driven by a ValueAnimator; the view removes itself when the last one
 * is gone.
 */
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plans every particle up front in emit, one start slot each 1000/particlesPerSecond milliseconds
 * (for example 20 per second gives a slot every 50 ms), and skips a slot while maxParticles are
 * still alive at that moment. After that, the ValueAnimator only advances the field's clock, and
 * each redraw places a particle at its start point plus its velocity times its age. The drawable's
 * alpha drops linearly to zero over the final fadeOutMillis of a particle's life. All particles
 * share one drawable, so its bounds and alpha are set again each time one is drawn.
 */
public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final float density;
    private final Random random = new Random();
    private float speedMin;
    private float speedMax;
    private int angleMin;
    private int angleMax;
    private int rotationMin;
    private int rotationMax;
    private long fadeOutMillis;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawable = activity.getResources().getDrawable(drawableResId).mutate();
        this.timeToLive = timeToLive;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Speed range in dp per millisecond, and the range of directions in degrees (0 is right, 90
     * down); a maxAngle below minAngle wraps round past 360.
     */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        while (maxAngle < minAngle) {
            maxAngle += 360;
        }
        this.speedMin = speedMin * density;
        this.speedMax = speedMax * density;
        this.angleMin = minAngle;
        this.angleMax = maxAngle;
        return this;
    }

    /** Range of each particle's initial rotation in degrees. */
    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        this.rotationMin = minAngle;
        this.rotationMax = maxAngle;
        return this;
    }

    /** Particles fade out over the last milliseconds of their life. */
    public ParticleSystem setFadeOut(long millisecondsBeforeEnd) {
        this.fadeOutMillis = millisecondsBeforeEnd;
        return this;
    }

    /**
     * Emits particlesPerSecond particles for emittingTime milliseconds from the edge of emitter
     * that gravity names (Gravity.TOP, BOTTOM, LEFT, RIGHT; along the whole view otherwise), never
     * more than maxParticles alive at once.
     */
    public void emit(View emitter, int gravity, int particlesPerSecond, int emittingTime) {
        final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] parentLocation = new int[2];
        int[] location = new int[2];
        parent.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(location);
        float left = location[0] - parentLocation[0];
        float top = location[1] - parentLocation[1];
        float right = left + emitter.getWidth();
        float bottom = top + emitter.getHeight();
        float xFrom = left;
        float xTo = right;
        float yFrom = top;
        float yTo = bottom;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            xTo = left;
        } else if (horizontal == Gravity.RIGHT) {
            xFrom = right;
        }
        if (vertical == Gravity.TOP) {
            yTo = top;
        } else if (vertical == Gravity.BOTTOM) {
            yFrom = bottom;
        }

        final ParticleField field = new ParticleField(activity);
        long interval = particlesPerSecond > 0 ? 1000L / particlesPerSecond : emittingTime + 1L;
        for (long start = 0; start < emittingTime; start += interval) {
            if (field.aliveAt(start) >= maxParticles) {
                continue;
            }
            Particle p = new Particle();
            p.start = start;
            p.x = xFrom + random.nextFloat() * (xTo - xFrom);
            p.y = yFrom + random.nextFloat() * (yTo - yFrom);
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            double angle = Math.toRadians(angleMin + random.nextInt(angleMax - angleMin + 1));
            p.vx = (float) (speed * Math.cos(angle));
            p.vy = (float) (speed * Math.sin(angle));
            p.rotation = rotationMin + random.nextInt(Math.max(rotationMax - rotationMin, 0) + 1);
            field.particles.add(p);
        }
        if (field.particles.isEmpty()) {
            return;
        }
        long duration = field.particles.get(field.particles.size() - 1).start + timeToLive;
        parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ValueAnimator animator = ValueAnimator.ofFloat(0f, duration);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                field.time = (Float) animation.getAnimatedValue();
                field.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(field);
            }
        });
        animator.start();
    }

    private static class Particle {
        long start;
        float x;
        float y;
        float vx;
        float vy;
        int rotation;
    }

    private class ParticleField extends View {
        final List<Particle> particles = new ArrayList<Particle>();
        float time;

        ParticleField(Context context) {
            super(context);
        }

        int aliveAt(long t) {
            int alive = 0;
            for (Particle p : particles) {
                if (p.start <= t && t < p.start + timeToLive) {
                    alive++;
                }
            }
            return alive;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
            for (Particle p : particles) {
                float age = time - p.start;
                if (age < 0 || age >= timeToLive) {
                    continue;
                }
                int alpha = 255;
                if (fadeOutMillis > 0 && age > timeToLive - fadeOutMillis) {
                    alpha = (int) (255 * (timeToLive - age) / fadeOutMillis);
                }
                drawable.setAlpha(alpha);
                canvas.save();
                canvas.translate(p.x + p.vx * age, p.y + p.vy * age);
                canvas.rotate(p.rotation);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
