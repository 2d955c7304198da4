/*
 * Sends six groups of views to the six vertices of a figure centred in the area and swings each
 * group across to the opposite vertex. It brings each group back from the opposite vertex to its
 * laid-out place. sortViewRows regroups the four input rows into six lists of eight, and
 * createAnimators pairs list i with the i-th point. fadeOutMissing hides every view the regrouping
 * leaves out. Each view gets its own three-step set, and the caller's listener goes on one set
 * only.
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
import java.util.Arrays;
import java.util.List;

public class HexagonPattern extends BasePattern {
    // Regroups the views into six lists, one for each corner of the hexagon.
    private <T extends View> List<List<T>> sortViewRows(List<List<T>> viewList) {
        // Needs four rows of at least 13 views. Columns 1 to 7 and 12 feed subList3 to subList6,
        // with each column's four rows rotated one list further per step. Columns 8 to 11 feed
        // subList1 and subList2 over two passes. Column 0 is never taken, and each list ends with
        // eight views.
        List<List<T>> sortedViewList = new ArrayList<>();

        List<T> subList1 = new ArrayList<>();
        List<T> subList2 = new ArrayList<>();

        List<T> subList3 = new ArrayList<>();
        List<T> subList4 = new ArrayList<>();
        List<T> subList5 = new ArrayList<>();
        List<T> subList6 = new ArrayList<>();

        for (int i = 0; i < 8; i++) {
            int column = (i == 7) ? 12 : i + 1;

            subList3.add(viewList.get(i % 4).get(column));
            subList4.add(viewList.get((i + 1) % 4).get(column));
            subList5.add(viewList.get((i + 2) % 4).get(column));
            subList6.add(viewList.get((i + 3) % 4).get(column));

            int pairColumn = i + 8;
            // Example: i = 0 sends column 8's rows 0 and 2 to lists 1 and 2. i = 4 gives 12,
            // folded back to 8, and row 5, so rows 1 and 3 of column 8 follow.
            pairColumn = (pairColumn > 11) ? pairColumn - 4 : pairColumn;

            int row = (i > 3) ? i + 1 : i;
            subList1.add(viewList.get(row % 2).get(pairColumn));
            subList2.add(viewList.get((row % 2)+2).get(pairColumn));
        }

        sortedViewList.add(subList1);
        sortedViewList.add(subList2);
        sortedViewList.add(subList3);
        sortedViewList.add(subList4);
        sortedViewList.add(subList5);
        sortedViewList.add(subList6);

        return sortedViewList;
    }

    /**
     * Any view in viewList that no sorted list holds is set to alpha 0 at once; here that means
     * column 0 and any column past 12. The two totals are only logged.
     */
    public <T extends View> AnimatorSet fadeOutMissing(List<List<T>> viewList, List<List<T>> sortedViewList) {
        int viewListSize = 0;
        for (int i = 0; i < viewList.size(); i++) {
            viewListSize += viewList.get(i).size();
        }

        AppLog.logAnim("viewList.size: " + viewListSize);

        int sortedViewListSize = 0;
        for (int i = 0; i < sortedViewList.size(); i++) {
            sortedViewListSize += sortedViewList.get(i).size();
        }

        AppLog.logAnim("sortedViewList: " + sortedViewListSize);


        List<View> allViews = new ArrayList<>();
        for (List<T> subList : viewList) {
            allViews.addAll(subList);
        }

        List<View> placedViews = new ArrayList<>();
        for (List<T> subList : sortedViewList) {
            placedViews.addAll(subList);
        }


        List<View> missingViews = new ArrayList<>();
        for (View view : allViews) {
            if (!placedViews.contains(view)) missingViews.add(view);
        }

        List<Animator> animatorList = new ArrayList<>();
        for (View view : missingViews) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 0f);
            fadeOut.setDuration(0);
            fadeOut.setStartDelay(0);
            animatorList.add(fadeOut);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);

        return animatorSet;
    }

    @Override
    public <T extends View> PatternResult createAnimators(
            List<List<T>> viewList, float width, float height, float areaWidth, float areaHeight, final Animator.AnimatorListener listener) {
        List<List<T>> sortedViewList = sortViewRows(viewList);


        // flatSize is the distance from the area centre to each vertex: 1.5 item heights when the
        // area is wider than tall, 2 otherwise.
        float flatSize = (areaWidth > areaHeight) ? 1.5f * height : 2f * height;

        float halfAreaWidth = areaWidth / 2f;
        float halfAreaHeight = areaHeight / 2f;
        float halfWidth = width / 2f;
        float halfHeight = height / 2f;

        // With height 100 in a tall area, flatSize 200 gives x 173.2 and y 100. Each point is a
        // top-left corner offset by half the item size, so the view's centre sits 200 from the
        // area centre. point1 is above and point6 below, points 2 and 3 are on the left, and
        // points 4 and 5 on the right.
        float x = (float) Math.cos(Math.toRadians(30)) * flatSize;
        float y = (float) Math.sin(Math.toRadians(30)) * flatSize;

        PointF point1 = new PointF(halfAreaWidth - halfWidth, halfAreaHeight - flatSize / 2f - y - halfHeight);
        PointF point6 = new PointF(point1.x, areaHeight - point1.y - height);

        PointF point2 = new PointF(halfAreaWidth - x - halfWidth, halfAreaHeight - flatSize / 2f - halfHeight);
        PointF point3 = new PointF(point2.x, areaHeight - point2.y - height);

        PointF point4 = new PointF(areaWidth - point2.x - width, point2.y);
        PointF point5 = new PointF(point4.x, point3.y);

        // Entry i takes sorted list i, and entry 5 − i is its diametrically opposite vertex:
        // point2 with point5, point3 with point4, point1 with point6.
        List<PointF> points = Arrays.asList(point2, point3, point1, point6, point4, point5);


        long rotateDuration = 480;
        long scaleDuration = 720;

        List<AnimatorSet> animatorSetList = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);

            List<T> subList = sortedViewList.get(i);
            for (int j = 0; j < subList.size(); j++) {
                final View view = subList.get(j);

                AnimatorSet animatorSet = new AnimatorSet();

                ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("translationX", 0f, point.x - view.getLeft()),
                        PropertyValuesHolder.ofFloat("translationY", 0f, point.y - view.getTop()));
                // The delays cancel the stagger: move 40j + 700, swing 480 + 20j + 2400, return
                // 720 − 60j + 500, which is 4800 ms for each j. For j = 7 the delays are 280, 620
                // and 300 ms. The return delay stays non-negative while j is at most 12.
                scaleAnimator.setStartDelay(40 * j);
                scaleAnimator.setDuration(700);


                PointF opposite = points.get(5 - i);
                ObjectAnimator rotationAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("translationX", point.x - view.getLeft(), opposite.x - view.getLeft()),
                        PropertyValuesHolder.ofFloat("translationY", point.y - view.getTop(), opposite.y - view.getTop()));
                rotationAnimator.setDuration(800);
                rotationAnimator.setStartDelay(rotateDuration - scaleAnimator.getStartDelay() + j * 60);
                // Three 800 ms runs: out, back and out again.
                rotationAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                rotationAnimator.setRepeatCount(2);

                // The swing ends on the opposite vertex, so the way home starts there.
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("translationX", opposite.x - view.getLeft(), 0f),
                        PropertyValuesHolder.ofFloat("translationY", opposite.y - view.getTop(), 0f));
                animator.setStartDelay(rotateDuration + scaleDuration - scaleAnimator.getStartDelay() - rotationAnimator.getStartDelay());
                animator.setDuration(500);

                animatorSet.playSequentially(scaleAnimator, rotationAnimator, animator);
                animatorSet.addListener(new ViewAnimatorListener(view) {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        view.bringToFront();
                    }
                });

                animatorSetList.add(animatorSet);
                // Only the last view of list 0 carries these hooks. When its set starts, the first
                // view of every input row is shrunk to zero. When its return leg starts, all views
                // are raised in input order, so the last view of the last row ends on top.
                if (i == 0 && j == subList.size()-1) {
                    animator.addListener(new ViewAnimatorListener(view) {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);

                            for (List<T> subList : viewList) {
                                for (T view : subList) {
                                    view.bringToFront();
                                }
                            }
                        }
                    });
                    animatorSet.addListener(new ViewAnimatorListener(view) {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);

                            for (List<T> subList : viewList) {
                                subList.get(0).setScaleX(0f);
                                subList.get(0).setScaleY(0f);
                            }
                        }
                    });
                    animatorSet.addListener(listener);
                }


            }
        }
        // The hide set follows the 48 moving sets.
        animatorSetList.add(fadeOutMissing(viewList, sortedViewList));

        return new PatternResult(animatorSetList);
    }
}
