/*
 * Builds timed animators that move four groups of already laid-out views into a fixed figure
 * around the area centre and then pulse them. createAnimators treats groups 0 and 1 as the left
 * and right side blocks, which createSideRow places, and places groups 2 and 3 itself. Every moved
 * view gets a set that plays its move and then a pulse from createPulseAnimator. The setup and
 * caller listeners are attached only to the set of the first point view.
 */
package org.raltaria.effects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.PointF;
import android.view.View;

import org.a.a.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ArrowPattern extends BasePattern {
    /**
     * Scales to 1.5 by 1.4 and back in 500 ms steps; REVERSE with 5 repeats makes six runs, 3000
     * ms in all, ending at scale 1. The 1200 − startDelay delay cancels the caller's stagger:
     * after a 400 ms move that began at startDelay, every pulse starts 1600 ms into its set, as
     * long as startDelay is at most 1200.
     */
    private ObjectAnimator createPulseAnimator(View view, long startDelay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.4f));
        objectAnimator.setDuration(500);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.setRepeatCount(5);
        objectAnimator.setStartDelay(1200 - startDelay);

        return objectAnimator;
    }

    //side
    private <T extends View> List<AnimatorSet> createSideRow(float startX, float startY, float smallSize, float ratioHeight, List<T> viewList, float bigSize, boolean isLeft) {
        // Needs 26 views: the first 13 move into three columns of 4, 5 and 4, and views 13 to 25
        // are hidden. Middle-column rows sit whole ratioHeight steps above startY, and outer ones
        // sit half a step off them, bigSize − smallSize to either side. sign puts views 0 to 3 on
        // the outside for both rows.
        AppLog.logDevBeta("viewList.size: " + viewList.size());

        int rowSize = 4;

        int sign = (isLeft) ? 1 : -1;
        long startDelay = (isLeft) ? 0 : 550 - 200;
        long duration = 400;

        List<AnimatorSet> animatorSetList = new ArrayList<>();
        int rowAttempts = rowSize * 3 + 1;
        for (int i = 0; i < rowAttempts; i++) {
            View view = viewList.get(i);

            int index;
            ObjectAnimator translate;
            // index orders the stagger, not the place: views 0 to 3 get 0 to 3, views 12 down to 8
            // get 4 to 8, and views 4 to 7 get 9 to 12. Each column therefore fills top first
            // before the next one begins.
            if (i < rowSize) {
                index = i;
                translate = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("translationX", startX - sign*(bigSize - smallSize) - view.getLeft()),
                        PropertyValuesHolder.ofFloat("translationY", startY - ratioHeight/2f - (rowSize-1-i)*ratioHeight - view.getTop()));
            } else if (i >= rowSize * 2) {
                index = 16 - i;
                translate = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("translationX", startX - view.getLeft()),
                        PropertyValuesHolder.ofFloat("translationY", startY - (i - rowSize * 2 + 1) * ratioHeight - view.getTop()));
            } else {
                index = i+rowSize+1;
                translate = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("translationX", startX + sign*(bigSize - smallSize) - view.getLeft()),
                        PropertyValuesHolder.ofFloat("translationY", startY - ratioHeight/2f - (7-i)*ratioHeight - view.getTop()));
            }

            // Raising views 12 down to 8 in that order leaves view 8, the lowest of the middle
            // column, drawn on top.
            if (i == rowSize * 2) {
                translate.addListener(new ViewAnimatorListener(view) {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                        for (int j = rowSize*2 + rowSize; j >= rowSize*2; j--) {
                            viewList.get(j).bringToFront();
                        }
                    }
                });
            }

            // Right row example: view 5 has index 10, so its move starts at 350 + 300 = 650 ms and
            // ends at 1050, and its pulse waits 1200 − 650 = 550 ms, starting at 1600.
            translate.setStartDelay(startDelay + index*30);
            translate.setDuration(duration);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(
                    translate,
                    createPulseAnimator(view, translate.getStartDelay())
            );

            animatorSetList.add(animatorSet);
        }

        AnimatorSet hideSet = new AnimatorSet();

        List<Animator> animatorList = new ArrayList<>();
        for (int i = rowAttempts; i < rowAttempts * 2; i++) {
            View view = viewList.get(i);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f);
            objectAnimator.setStartDelay(0);
            objectAnimator.setDuration(0);

            animatorList.add(objectAnimator);
        }

        hideSet.playTogether(animatorList);

        animatorSetList.add(hideSet);

        return animatorSetList;
    }

    @Override
    public <T extends View> PatternResult createAnimators(
            List<List<T>> viewList, float itemW, float itemH, float areaW, float areaH, final Animator.AnimatorListener listener) {
        int size = 0;
        for (List<T> subList : viewList) {
            size += subList.size();
        }

        AppLog.logAnim("size: " + size);

        //left
        List<T> leftViews = viewList.get(0);

        //centre
        List<T> centreViews = viewList.get(2);
        //right
        List<T> rightViews = viewList.get(1);

        List<T> pointViews = viewList.get(3);

        // startX centres an itemW-wide view horizontally. startY centres it vertically unless the
        // area is wider than tall; then it is areaH/2 + itemH/2, which gives 350 rather than 250
        // with areaH 600 and itemH 100.
        float startX = (areaW - itemW)/2f;
        float startY = (areaW <= areaH) ? (areaH - itemH)/2f : (areaH/2f + itemH/2f);

        float ratioHeight = itemH/5f;
        float ratioWidth = itemW/4f;

        List<AnimatorSet> animatorSetList = new ArrayList<>();
        // position = 12 − i expects at most 13 views. Position 0 is (startX, startY); 1 to 6
        // alternate between startX − ratioWidth (odd) and startX + ratioWidth (even), rising one
        // ratioHeight per pair; 7 to 12 stack at startX from 4 to 9 ratioHeight up. Delays use i,
        // so position 12 starts at 350 ms and position 0 at 950.
        for (int i = centreViews.size()-1; i >= 0; i--) {
            T view1 = centreViews.get(i);

            PointF point;

            int position = 12 - i;
            if (position == 0) {
                point = new PointF(startX, startY);
            } else if (position <= 6) {
                point = new PointF(
                        startX - ((position%2 == 0) ? -1 : 1) * ratioWidth,
                        startY - ratioHeight*((position - 1)/2 + 1));
            } else {
                int diff = 6;
                int number = position - diff;
                point = new PointF(
                        startX,
                        startY - ratioHeight*(1 + 2) - ratioHeight*number);
            }

            // Translation is relative to the laid-out position, so subtracting getLeft and getTop
            // lands the view's top-left corner on point.
            ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view1,
                    PropertyValuesHolder.ofFloat("translationX", 0f, point.x - view1.getLeft()),
                    PropertyValuesHolder.ofFloat("translationY", 0f, point.y - view1.getTop()));
            scaleAnimator.setDuration(400);
            long startDelay = 350 + i*50;
            scaleAnimator.setStartDelay(startDelay);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(
                    scaleAnimator,
                    createPulseAnimator(view1, startDelay)
            );

            animatorSetList.add(animatorSet);
        }

        //side
        float thirdWidth = 0.33333334f * itemW;
        // As itemH is 5 ratioHeight, this is startY − 9 ratioHeight. The side middle columns then
        // run 10 to 14 ratioHeight above startY, above the centre column's top at 9.
        float startSideY = startY - 4*ratioHeight - itemH;

        // With itemW 80, ratioWidth is 20 and thirdWidth ≈ 26.7. The left middle column then sits at
        // startX − 166.7 and the right at startX + 166.7, which is symmetric about the area
        // centre, startX + 40.
        animatorSetList.addAll(
                createSideRow(startX - thirdWidth - (itemW - ratioWidth) - itemW, startSideY, ratioWidth, ratioHeight, leftViews, itemW, true)
        );
        animatorSetList.addAll(
                createSideRow((startX + itemW) + thirdWidth + (itemW - ratioWidth), startSideY, ratioWidth, ratioHeight, rightViews, itemW, false)
        );

        //point
        float spacing = 2f * ratioWidth;

        float ratio = (areaH < areaW) ? 1.5f : 3f;
        float startPointY = startY + itemH + (ratioHeight*ratio);

        int moveRight = 5;
        for (int i = 0; i < pointViews.size(); i++) {
            T view2 = pointViews.get(i);

            float x;
            float rotation;

            // position counts from −6, and the first and last views are pinned 5 spacings out. x
            // is subtracted, so a negative position lands to the right: i = 3 gives startX + 3
            // spacing, rotation −135 and a lift of 3 ratioWidth above startPointY.
            int position = i - 6;

            if (i == 0) {
                x = -moveRight*spacing;
                rotation = -60f;
            } else if (i == pointViews.size()-1) {
                x = moveRight*spacing;
                rotation = 60f;
            } else {
                x = position*spacing;
                rotation = -90f+15*position;
            }

            // Single-value rotation and alpha animate from whatever the view holds at start, and
            // alpha ends at 1.
            ObjectAnimator rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(view2,
                    PropertyValuesHolder.ofFloat("rotation", rotation),
                    PropertyValuesHolder.ofFloat("translationX", 0f, startX - view2.getLeft() - x),
                    PropertyValuesHolder.ofFloat("translationY", 0f, startPointY - view2.getTop() - Math.abs(position)*ratioWidth),
                    PropertyValuesHolder.ofFloat("alpha", 1f));

            long startDelay = (600) + (pointViews.size()-1 - i)*50;
            rotateAnimator.setStartDelay(startDelay);
            rotateAnimator.setDuration(400);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(
                    rotateAnimator,
                    createPulseAnimator(view2, rotateAnimator.getStartDelay())
            );

            animatorSetList.add(animatorSet);

            // Every move-and-pulse set lasts startDelay + 400 + (1200 − startDelay) + 3000 = 4600
            // ms. Sets started together therefore end together, and the listeners on this one set
            // fire at the end of the whole figure.
            if (i == 0) {
                animatorSet.addListener(createSetupListener(viewList));
                animatorSet.addListener(listener);
            }
        }

        return new PatternResult(animatorSetList);
    }
}
