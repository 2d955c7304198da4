/*
 * Builds a path through four corner points of the area and hands its measure to the inherited
 * createPathAnimator twice. The first animator is set to 2100 ms and the second is created with
 * 500, and the two play in sequence. The caller's listener goes on that single set.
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

public class RectanglePattern extends BasePattern {
    private PointF[] cornerPoints(float width, float height, float areaWidth, float areaHeight) {
        boolean isVertical = (areaHeight > areaWidth);

        // In either orientation the arithmetic cancels, so corners[0] is (0, 0) and the mirrors
        // give (0, areaHeight − height), (areaWidth − width, areaHeight − height) and (areaWidth −
        // width, 0). A 1080 by 1920 area with 100 by 100 items gives (0,0), (0,1820), (980,1820)
        // and (980,0).
        float longSide = (isVertical ? areaHeight : areaWidth) - (isVertical ? height : width);
        float shortSize = (isVertical ? areaWidth : areaHeight) - (isVertical ? width : height);

        PointF halfArea = new PointF(areaWidth/2f, areaHeight/2f);

        PointF[] corners = new PointF[4];
        corners[0] = isVertical ?
                (new PointF(halfArea.x - shortSize/2f - width/2f, halfArea.y - longSide/2f - height/2f)) :
                (new PointF(halfArea.x - longSide/2f - width/2f, halfArea.y - shortSize/2f - height/2f));
        corners[1] = new PointF(corners[0].x, 2 * halfArea.y - corners[0].y - height);
        corners[3] = new PointF(2 * halfArea.x - corners[0].x - width, corners[0].y);
        corners[2] = new PointF(corners[3].x, corners[1].y);

        return corners;
    }

    @Override public <T extends View> PatternResult createAnimators(
            List<List<T>> viewList, float width, float height, float areaWidth, float areaHeight, final Animator.AnimatorListener listener) {
        Path path = new Path();

        PointF[] corners = cornerPoints(width, height, areaWidth, areaHeight);

        path.moveTo(corners[0].x, corners[0].y);
        for (int i = 1; i < corners.length; i++) {
            path.lineTo(corners[i].x, corners[i].y);
        }

        // forceClosed true counts the edge from corners[3] back to corners[0]. The loop runs down
        // the left side, along the bottom, up the right side and back across the top.
        PathMeasure pathMeasure = new PathMeasure(path, true);

        ValueAnimator valueAnimator = createPathAnimator(viewList, pathMeasure);
        valueAnimator.setDuration(2100);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(
                valueAnimator,
                createPathAnimator(viewList, pathMeasure, 500)
        );
        animatorSet.addListener(listener);

        List<AnimatorSet> animatorSetList = new ArrayList<>();
        animatorSetList.add(animatorSet);

        return new PatternResult(animatorSetList);
    }
}
