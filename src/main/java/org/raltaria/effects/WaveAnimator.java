/*
 * Sends the views around a triangle as a wave: one ValueAnimator, eased in and out over 2800 ms,
 * sets every position from its update listener, and a finish animator on the same path follows.
 * sortViews splits the views into bands that start at staggered fractions of the path, while the
 * last view of each group is placed just behind fixed points whenever computeWaveOffset yields an
 * offset. The caller's listener is on the whole sequence.
 */
package org.raltaria.effects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import org.a.a.util.AppLog;

public class WaveAnimator extends BasePattern {

    /**
     * These fields are shared by every call. Each call's listeners read that call's own measure,
     * so a later createAnimators call leaves a wave that is already running on its path.
     */
    private PathMeasure pathMeasure;
    private float[] position = new float[2];

    // Offset while the fraction lies just before a third of the path, -1 otherwise
    private float computeWaveOffset(float animatedFraction) {
        for (int i = 0; i <= 3; i++) {
            float value = (i / 3f);
            float difference = animatedFraction - value;
            if (difference > -0.2f && difference <= 0) {
                // For 0.25, which is 0.083 before 1/3, this gives -0.083 / 0.2 * 0.3 = -0.125; 0.5
                // gives -0.25; 0.1 gives -1; exactly 0 matches i = 0 and gives 0.
                return difference / 0.2f * 0.3f;
            }
        }
        return -1;
    }

    // Regroups all views into six groups of up to 18 views each
    private <T extends View> List<List<T>> sortViews(List<List<T>> viewList) {
        List<List<T>> sortViewList = new ArrayList<>();
        List<T> temp0 = new ArrayList<>();
        List<T> temp1 = new ArrayList<>();
        List<T> temp2 = new ArrayList<>();
        List<T> temp3 = new ArrayList<>();
        List<T> temp4 = new ArrayList<>();
        List<T> temp5 = new ArrayList<>();
        sortViewList.add(temp0);
        sortViewList.add(temp1);
        sortViewList.add(temp2);
        sortViewList.add(temp3);
        sortViewList.add(temp4);
        sortViewList.add(temp5);

        List<T> list = new ArrayList<>();
        for (List<T> viewSet : viewList) {
            list.addAll(viewSet);
        }

        // View n of the flattened list goes to group n / 18, and only the first 108 are placed; 40
        // views fill groups of 18, 18 and 4, leaving three empty.
        int size = list.size();
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 3 * 6; j++) {
                if (size > i * 18 + j) {
                    sortViewList.get(i).add(list.get(i * 18 + j));
                }
            }
        }
        return sortViewList;
    }

    @Override
    public <T extends View> PatternResult createAnimators(final List<List<T>> viewList, final float groupWidth, final float groupHeight, float width, float height, Animator.AnimatorListener listener) {
        ValueAnimator waveAnimation = ValueAnimator.ofFloat(0f, 1f);

        // Corners are shifted left and up by half a group's width and height; the apex sits side *
        // sin 60 above the base, as in an equilateral triangle.
        float triangleSide = Math.min(height, width) - groupWidth * 2;
        float topLeftHeight = (height / 2 + triangleSide / 2 * (float) Math.sin(Math.toRadians(60)) - groupHeight / 2);
        Path path = new Path();
        path.moveTo((width) / 2 - triangleSide / 2 - groupWidth / 2, topLeftHeight);
        path.lineTo((width) / 2 + triangleSide / 2 - groupWidth / 2, topLeftHeight);
        path.lineTo((width) / 2 - groupWidth / 2, height - topLeftHeight - groupHeight);
        path.close();

        final PathMeasure pathMeasure = this.pathMeasure = new PathMeasure(path, true);

        final List<List<T>> sortViewList = sortViews(viewList);
        AppLog.logAnim("sortViewList:  " + sortViewList.size());
        int sortSize = 0;
        for (List<T> t : sortViewList) {
            sortSize += t.size();
        }
        AppLog.logAnim("sortViewList total size: " + sortSize);

        // Each group needs at least one view here.
        final List<T> wheelPoint = new ArrayList<>();
        for (List<T> viewSet : viewList) {
            wheelPoint.add(viewSet.get(viewSet.size() - 1));
        }
        waveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        waveAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();

                for (int i = 0; i < sortViewList.size(); i++) {
                    List<T> viewSet = sortViewList.get(i);
                    for (int j = 0; j < viewSet.size(); j++) {
                        View view = viewSet.get(j);
                        float initFraction = 0f;
                        // Group 1, view 0 gets 9 / 24 + 1 / 48 = 19 / 48; group 0 uses i - 3, so
                        // its view 0 gets -23 / 24, which the loop below leaves as it is.
                        if (i != 0) {
                            initFraction = (i * 8 + (j + 1)) / (3f * 8f) + (1f / 48f);
                        } else {
                            initFraction = ((i - 3) * 8 + (j + 1)) / (3f * 8f);
                        }
                        float currentFraction = initFraction + animatedFraction;
                        // Whole turns are taken off, so later groups stay on the path.
                        while (currentFraction > 1) {
                            currentFraction -= 1;
                        }

                        pathMeasure.getPosTan(pathMeasure.getLength() * currentFraction, position, null);
                        // Subtracting left and top puts the view's top-left corner on the path
                        // point.
                        view.setTranslationX(position[0] - view.getLeft());
                        view.setTranslationY(position[1] - view.getTop());
                    }
                }
                // Runs after the band loop, so while an offset applies it overrides positions that
                // loop gave these views; with -1 they keep them. View 1 goes to 2/3 plus the
                // offset, view 2 to 1 plus it, and view 0 copies view 1.
                for (int i = 1; i < wheelPoint.size(); i++) {
                    float initFraction = (i + 1) / 3f;
                    float waveOffset = computeWaveOffset(animatedFraction);
                    if (waveOffset == -1) {
                        continue;
                    }
                    float currentFraction = initFraction + waveOffset;
                    if (currentFraction > 1) {
                        currentFraction = currentFraction - 1;
                    }

                    View view = wheelPoint.get(i);
                    view.bringToFront();
                    pathMeasure.getPosTan(pathMeasure.getLength() * currentFraction, position, null);
                    view.setTranslationX(position[0] - view.getLeft());
                    view.setTranslationY(position[1] - view.getTop());
                    if (i == 1) {
                        View first = wheelPoint.get(0);
                        first.setTranslationX(position[0] - first.getLeft());
                        first.setTranslationY(position[1] - first.getTop());
                    }
                }
            }
        });

        int totalNumber = 0;
        for (List<T> set : viewList) {
            totalNumber += set.size();
        }
        AppLog.logAnim("viewList total size: " + totalNumber);

        // Uses the local measure, so the finish step runs on the same triangle.
        ValueAnimator textTranslation = createFinishAnimator(viewList, pathMeasure, 500);
        waveAnimation.setDuration(2800);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(waveAnimation, textTranslation);
        animatorSet.addListener(listener);

        List<AnimatorSet> animations = new ArrayList<>();
        animations.add(animatorSet);

        return new PatternResult(animations);
    }
}
