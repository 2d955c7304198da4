package org.raltaria.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PathMeasure;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A victory pattern: builds the animator sets that move the card views (in groups) over an area of
 * width x height, each view being groupWidth x groupHeight. Positions are given as view top-left
 * corners in the views' parent and applied as translations from each view's layout position.
 */
public abstract class BasePattern {

    /**
     * The caller starts every set of the result together; listener is told when the pattern
     * starts and when it has ended.
     */
    public abstract <T extends View> PatternResult createAnimators(List<List<T>> viewList, float groupWidth, float groupHeight, float width, float height, Animator.AnimatorListener listener);

    private static <T extends View> List<View> flatten(List<List<T>> viewList) {
        List<View> views = new ArrayList<>();
        for (List<T> subList : viewList) {
            views.addAll(subList);
        }
        return views;
    }

    /**
     * Translates view towards the point at distance (0 to 1) along the path: all the way when scale
     * is 1, not at all when it is 0. position is scratch space for the point.
     */
    private static void placeOnPath(View view, PathMeasure pathMeasure, float distance, float scale, float[] position) {
        pathMeasure.getPosTan(pathMeasure.getLength() * distance, position, null);
        view.setTranslationX((position[0] - view.getLeft()) * scale);
        view.setTranslationY((position[1] - view.getTop()) * scale);
    }

    /**
     * Spreads all views evenly along the path, view k of n at (k + 1) / n of its length, and turns
     * the ring once round the path (backwards when direction is -1) while the animator runs.
     */
    private static <T extends View> ValueAnimator createLapAnimator(List<List<T>> viewList, final PathMeasure pathMeasure, final int direction) {
        final List<View> views = flatten(viewList);
        final float[] position = new float[2];
        ValueAnimator lap = ValueAnimator.ofFloat(0f, 1f);
        lap.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                int size = views.size();
                for (int k = 0; k < size; k++) {
                    float distance = (k + 1) / (float) size + direction * fraction;
                    if (distance > 1) {
                        distance -= 1;
                    } else if (distance < 0) {
                        distance += 1;
                    }
                    placeOnPath(views.get(k), pathMeasure, distance, 1f, position);
                }
            }
        });
        return lap;
    }

    /**
     * One lap forward round the path; the caller sets the duration.
     */
    protected <T extends View> ValueAnimator createPathAnimator(List<List<T>> viewList, PathMeasure pathMeasure) {
        return createLapAnimator(viewList, pathMeasure, 1);
    }

    /**
     * One lap backwards round the path over duration ms. It starts where a forward lap ends, so it
     * plays on from createPathAnimator(viewList, pathMeasure).
     */
    protected <T extends View> ValueAnimator createPathAnimator(List<List<T>> viewList, PathMeasure pathMeasure, long duration) {
        ValueAnimator lap = createLapAnimator(viewList, pathMeasure, -1);
        lap.setDuration(duration);
        return lap;
    }

    /**
     * Takes every view from its place on the path (as createPathAnimator spreads them) back to its
     * own layout position over duration ms.
     */
    protected <T extends View> ValueAnimator createFinishAnimator(List<List<T>> viewList, final PathMeasure pathMeasure, long duration) {
        final List<View> views = flatten(viewList);
        final float[] position = new float[2];
        ValueAnimator finish = ValueAnimator.ofFloat(1f, 0f);
        finish.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float remaining = (Float) animation.getAnimatedValue();
                int size = views.size();
                for (int k = 0; k < size; k++) {
                    placeOnPath(views.get(k), pathMeasure, (k + 1) / (float) size, remaining, position);
                }
            }
        });
        finish.setDuration(duration);
        return finish;
    }

    /**
     * When the pattern starts, raises every view above the rest of the board, in list order.
     */
    protected <T extends View> Animator.AnimatorListener createSetupListener(final List<List<T>> viewList) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (List<T> subList : viewList) {
                    for (T view : subList) {
                        view.bringToFront();
                    }
                }
            }
        };
    }

    /**
     * When the pattern ends, puts every view back at its own layout position, unturned and at full
     * size.
     */
    protected <T extends View> Animator.AnimatorListener createFinishListener(final List<List<T>> viewList) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (List<T> subList : viewList) {
                    for (T view : subList) {
                        view.setTranslationX(0f);
                        view.setTranslationY(0f);
                        view.setRotation(0f);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                    }
                }
            }
        };
    }
}
