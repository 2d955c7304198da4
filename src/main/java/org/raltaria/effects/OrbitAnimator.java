/*
 * Builds an orbit effect: groups of views gather into rings around the three corners of a triangle
 * centred on the given width and height, spin, then fly off screen, while the final group is
 * shrunk out of sight. createAnimators derives the corner points, escape offsets and spin
 * directions, and createOrbitAnimations turns them into one sequential AnimatorSet per view: move
 * out, spin, detach. The lists are matched by index, so group k uses corner k, escape k and
 * direction k.
 */
package org.raltaria.effects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrbitAnimator extends BasePattern {

    /**
     * Returns one set per view of every group but the last, in group order. translations,
     * escapePoints and intDirections need an entry per orbited group, and each orbited group needs
     * at least one view; with fewer than two groups the list is empty.
     */
    private <T extends View> List<AnimatorSet> createOrbitAnimations(List<List<T>> viewList, float wheelRadius, List<PointF> translations, List<PointF> escapePoints, List<Integer> intDirections, long delayOffset, Animator.AnimatorListener outAnimationListener) {
        List<AnimatorSet> orbitAnimations = new ArrayList<>();

        // The last view group is not orbited; it is only hidden when the first orbit starts
        for (int wheelIndex = 0; wheelIndex < viewList.size() - 1; wheelIndex++) {
            List<T> orbitViews = viewList.get(wheelIndex);
            PointF translation = translations.get(wheelIndex);
            PointF escape = escapePoints.get(wheelIndex);
            Integer intDir = intDirections.get(wheelIndex);
            long delay = wheelIndex * delayOffset;

            View firstView = orbitViews.get(0);
            // Subtracting layout position and size puts the first view's bottom centre on the
            // corner point; this one value serves every dot of the group.
            PointF position = new PointF(translation.x - firstView.getWidth() / 2 - firstView.getLeft(), translation.y - firstView.getHeight() - firstView.getTop());

            List<AnimatorSet> helixAnimations = new ArrayList<>();
            PointF finalPosition = new PointF(position.x + Geometry.circleX(wheelRadius, 360), position.y + Geometry.circleY(wheelRadius, 360));
            for (int dotIndex = 0; dotIndex < orbitViews.size(); dotIndex++) {
                View view = orbitViews.get(dotIndex);
                // Integer division: with 7 dots, dot 0 gets 360 / 7 = 51 degrees, not 51.43, and
                // the last dot always gets exactly 360, so its end equals finalPosition.
                float angle = 360 * (dotIndex + 1) / orbitViews.size();
                PointF end = new PointF(position.x + Geometry.circleX(wheelRadius, angle), position.y + Geometry.circleY(wheelRadius, angle));

                ObjectAnimator translate = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationX", 0, end.x), PropertyValuesHolder.ofFloat("translationY", 0, end.y));
                translate.setStartDelay(dotIndex * 20 + delay);
                translate.setDuration(500);
                final int finalWheelIndex = wheelIndex;
                final int finalDotIndex = dotIndex;
                translate.addListener(new ViewAnimatorListener(view) {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (finalWheelIndex == 0 && finalDotIndex == 0) {
                            for (View hiddenView : viewList.get(viewList.size() - 1)) {
                                hiddenView.setScaleX(0f);
                                hiddenView.setScaleY(0f);
                            }
                        }
                        view.setRotation(angle);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Every dot of the wheel is parked on the same point with a pivot below
                        // itself, so the rotate animator that follows swings each dot around that
                        // pivot instead of spinning it in place.
                        target.setTranslationX(finalPosition.x);
                        target.setTranslationY(finalPosition.y);
                        target.setPivotX(target.getWidth() / 2);
                        target.setPivotY(target.getHeight() + (target.getWidth() * 4f / 12f));
                    }
                });

                ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", angle, angle + (intDir * 2.5f * 360));
                rotate.setDuration(2500);
                // The delays cancel: translate delay dot * 20 + wheel * 100, plus its 500 ms, plus
                // this delay gives 1040 ms for every dot while this delay is not negative, so all
                // wheels start spinning together.
                rotate.setStartDelay(300 - delay + (12 - dotIndex) * 20);

                // With only end values given, detach starts from the translation set in
                // onAnimationEnd and ends past the ring point by the escape offset, such as a full
                // width to the left for the first corner.
                ObjectAnimator detach = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationX", end.x + escape.x), PropertyValuesHolder.ofFloat("translationY", end.y + escape.y));
                detach.setDuration(1000);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(translate, rotate, detach);
                // Only one set carries outAnimationListener: the last dot of the last orbited
                // group.
                if (dotIndex == orbitViews.size() - 1 && wheelIndex == viewList.size() - 2 && outAnimationListener != null) {
                    animatorSet.addListener(outAnimationListener);
                }
                helixAnimations.add(animatorSet);
            }
            orbitAnimations.addAll(helixAnimations);
        }

        return orbitAnimations;
    }

    @Override
    public <T extends View> PatternResult createAnimators(List<List<T>> viewList, float groupWidth, float groupHeight, float width, float height, Animator.AnimatorListener listener) {
        float orbitRadius = 4f * groupWidth / 12f + groupHeight + 0.041666668f * groupWidth;
        float centerX = width / 2;
        float centerY = height / 2;
        float centerTranslationY = (float) (orbitRadius * Math.tan(Math.toRadians(30)));
        float triangleY = (float) (orbitRadius / Math.cos(Math.toRadians(30)));

        // With orbitRadius 100 the lower corners sit 57.7 below the centre and the top one 115.5
        // above, so all three are 115.5 from the centre and 200 apart.
        List<PointF> translations = Arrays.asList(new PointF(centerX - orbitRadius, centerY + centerTranslationY), new PointF(centerX + orbitRadius, centerY + centerTranslationY), new PointF(centerX, centerY - triangleY));
        List<PointF> escapePoints = Arrays.asList(new PointF(-width, 0), new PointF(width, 0), new PointF(0, -height));
        List<Integer> directions = Arrays.asList(1, 1, -1);
        return new PatternResult(createOrbitAnimations(viewList, 4f * groupWidth / 12f + groupHeight / 2, translations, escapePoints, directions, 100, listener));
    }
}
