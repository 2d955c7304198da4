/*
 * Moves the views along a closed, left-right symmetric path of straight segments, then runs a
 * finish step on the same path. The corner points come from the smaller screen side less one and a
 * half group widths and are shifted left by half a group's width; they are joined in order and
 * measured once, createPathAnimator drives the trace for 2100 ms, and createFinishAnimator follows
 * in sequence with the caller's listener on the whole set.
 */
package org.raltaria.effects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PathTraceAnimator extends BasePattern {
    @Override
    public <T extends View> PatternResult createAnimators(List<List<T>> viewList, float groupWidth, float groupHeight, float width, float height, Animator.AnimatorListener listener) {
        Path path = new Path();
        // For a 1080 by 1920 screen and groupWidth 100 this is 1080 - 150 = 930, giving a circle
        // radius of 232.5.
        float unitGridSize = Math.min(height, width) - groupWidth * 1.5f;

        float circlePathRadius = unitGridSize / 4;
        float unbridgedHeight = unitGridSize / 4 + unitGridSize / 2 * (float) Math.tan(Math.toRadians(60));
        PointF leadCircleCenter = new PointF(width / 2, height / 2 - groupWidth);

        PointF topLeft = new PointF(leadCircleCenter.x - circlePathRadius - groupWidth / 2, unbridgedHeight / 2 + leadCircleCenter.y - groupHeight / 2);
        // Right-hand points mirror the left ones about the vertical centre line: a groupWidth-wide
        // view with its left edge at x lands at width - x - groupWidth.
        PointF topRight = new PointF(width - topLeft.x - groupWidth, topLeft.y);
        PointF midLeft = new PointF(leadCircleCenter.x - (unitGridSize / 2) - groupWidth / 2, topLeft.y - circlePathRadius);
        PointF midRight = new PointF(width - midLeft.x - groupWidth, midLeft.y);
        PointF midCenter = new PointF(leadCircleCenter.x - groupWidth / 2, midLeft.y);
        PointF bottomCenter = new PointF(leadCircleCenter.x - groupWidth / 2, leadCircleCenter.y * 2 - topLeft.y);
        PointF bridgePoint = new PointF(midCenter.x, unitGridSize / 3 + midCenter.y);

        // The path starts a third of the grid below midCenter and, once closed, returns there from
        // midCenter.
        path.moveTo(bridgePoint.x, bridgePoint.y);
        path.lineTo(midCenter.x, midCenter.y);
        path.lineTo(topLeft.x, topLeft.y);
        path.lineTo(midLeft.x, midLeft.y);
        path.lineTo(bottomCenter.x, bottomCenter.y);
        path.lineTo(midRight.x, midRight.y);
        path.lineTo(topRight.x, topRight.y);
        path.lineTo(midCenter.x, midCenter.y);
        path.close();

        PathMeasure pathMeasure = new PathMeasure(path, true);
        ValueAnimator textTranslation = createPathAnimator(viewList, pathMeasure);
        textTranslation.setDuration(2100);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(textTranslation, createFinishAnimator(viewList, pathMeasure, 500));
        animatorSet.addListener(listener);

        List<AnimatorSet> animations = new ArrayList<>();
        animations.add(animatorSet);

        return new PatternResult(animations);
    }
}
