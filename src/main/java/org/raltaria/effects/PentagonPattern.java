/*
 * Moves every view around a closed path through five points centred in the area, each view held at
 * its own fixed offset along the path. It then plays the inherited createPathAnimator with 500
 * over the same measure. Each call stores the measured path in the measure field. The update
 * listener reads that field and the shared position buffer on every frame.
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

public class PentagonPattern extends BasePattern {
    private PathMeasure measure;
    private float[] position = new float[2];

    @Override public <T extends View> PatternResult createAnimators(
            final List<List<T>> views, float width, float height, float areaWidth, float areaHeight, final Animator.AnimatorListener listener) {
        ValueAnimator repeat = ValueAnimator.ofFloat(0f, 1f, 0f, 1f);

        Path path = new Path();

        // Leaves one item width of margin on each side of the shorter area side. Each point
        // subtracts half the item size, so the view's centre, not its corner, lies on the figure.
        float pentagonSize = Math.min(areaHeight, areaWidth) - 2*width;
        double phi = (1 + Math.sqrt(5)) / 2.0;

        PointF startPoint = new PointF(areaWidth/2f, areaHeight/2f);
        float h = (float) Math.cos(Math.toRadians(9)) * pentagonSize/2f;

        PointF left = new PointF(startPoint.x - (float) Math.sin(Math.toRadians(36)) * pentagonSize/2f - width/2f, startPoint.y + h - height/2f);
        PointF right = new PointF(areaWidth - left.x - width, left.y);

        PointF top = new PointF(startPoint.x - width/2f, startPoint.y - h - height/2f);

        PointF bottomLeft = new PointF(
                startPoint.x - pentagonSize/2f - width/2f,
                startPoint.y - (float) (pentagonSize/phi * Math.sin(Math.toRadians(36)) / 2.0) - height/2f);

        PointF bottomRight = new PointF(areaWidth - bottomLeft.x - width, bottomLeft.y);

        // Each segment skips one neighbouring point, so the closed path traces a five-pointed star
        // rather than the outline.
        path.moveTo(left.x, left.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(right.x, right.y);
        path.lineTo(top.x, top.y);
        path.close();

        measure = new PathMeasure(path, true);

        repeat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();

                for (int i = 0; i < views.size(); i++) {
                    List<T> subList = views.get(i);

                    for (int j = 0; j < subList.size(); j++) {
                        // Each view has the slot (13i + j + 1)/52, which fits four rows of 13. The
                        // slot is added to the animated fraction and wrapped once: row 1, view 2
                        // sits at 16/52 ≈ 0.31 and, at fraction 0.8, at 0.11. The listener reads
                        // the fraction, not the animated value.
                        float nextProgress = (i*13 + (j+1)) / 52f + progress;
                        if (nextProgress > 1) {
                            nextProgress -= 1;
                        }

                        measure.getPosTan(nextProgress * measure.getLength(), position, null);

                        final T view = subList.get(j);

                        // Raising each view on every frame in loop order keeps later rows drawn
                        // above earlier ones.
                        view.bringToFront();

                        view.setTranslationX(position[0] - view.getLeft());
                        view.setTranslationY(position[1] - view.getTop());
                    }
                }
            }
        });
        repeat.setDuration(3500);

        ValueAnimator changeDirection = createPathAnimator(views, measure, 500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(
                repeat, changeDirection
        );
        animatorSet.addListener(listener);

        List<AnimatorSet> animatorSetList = new ArrayList<>();
        animatorSetList.add(animatorSet);

        return new PatternResult(animatorSetList);
    }
}
