/*
 * Static helpers that animate a list of views with staggered starts. Each helper builds one
 * animator per view with a start delay that grows with the view's list index, plays them all
 * together in a new AnimatorSet and starts it at once. The animations run from the views' current
 * values toward fixed targets, so callers set the starting state beforehand. Calls share
 * class-level state: moveToPoint records its overall span in totalDuration, and the setters store
 * offsets and steps truncated to int.
 */
package org.renrenix;

import android.graphics.Point;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
	static int totalDuration;
	public static int defaultCount = 30;
	public static int defaultDuration = 3000;

	/**
	 * The cast truncates, e.g. 12.9 becomes 12.
	 */
	public static void setOffsetX(float offsetX) {
		ViewAnimator.offsetX = (int) offsetX;
	}

	public static void setOffsetY(float offsetY) {
		ViewAnimator.offsetY = (int) offsetY;
	}

	public static void setAlphaStep(float alphaStep) {
		ViewAnimator.alphaStep = (int) alphaStep;
	}

	public static void setRotationStep(float rotationStep) {
		ViewAnimator.rotationStep = (int) rotationStep;
	}

	static int offsetX;
	static int offsetY;
	static int alphaStep;
	static int rotationStep;

	public static void fadeIn(List<View> views, int duration, int stepDelay) {
		List<Animator> anims = new ArrayList<Animator>();
		for (int i = 0; i < views.size(); i++) {

			final Animator oa1 = ObjectAnimator.ofFloat(views.get(i), "alpha", 1f);
			oa1.setDuration(duration);
			// With 3 views, duration 500 and stepDelay 100, the fades start at 0, 100 and 200, and
			// the last one ends at 700.
			oa1.setStartDelay(i * stepDelay);
			anims.add(oa1);

		}

		final AnimatorSet animset = new AnimatorSet();

		animset.playTogether(anims);
		animset.start();
	}

	// 依次将每个视图平移到目标点，后一个视图比前一个晚 stepOffset 开始
	public static void moveToPoint(List<View> views, Point point,
			int stepOffset, int duration) {

		List<Animator> anims = new ArrayList<Animator>();

		for (int i = 0; i < views.size(); i++) {

			View view = views.get(i);
			// Translation is measured from the layout position, so subtracting getLeft and getTop
			// puts the view's top-left corner at the point in parent coordinates; this needs the
			// view to be laid out already.
			ValueAnimator translateXAnimator = ObjectAnimator.ofFloat(view,
					"translationX", point.x - view.getLeft());
			ValueAnimator translateYAnimator = ObjectAnimator.ofFloat(view, "translationY",
					point.y - view.getTop());

			translateXAnimator.setStartDelay(i * stepOffset);
			translateYAnimator.setStartDelay(i * stepOffset);
			translateXAnimator.setDuration(duration);
			translateYAnimator.setDuration(duration);

			anims.add(translateXAnimator);
			anims.add(translateYAnimator);
		}
		// For 3 views, stepOffset 100 and duration 500, this stores 800.
		totalDuration = views.size() * stepOffset + duration;

		final AnimatorSet animset = new AnimatorSet();
		animset.playTogether(anims);
		animset.start();
	}

	public static void popIn(List<View> views, int totalDuration, int stepDelay) {
		List<Animator> anims = new ArrayList<Animator>();
		for (int i = 0; i < views.size(); i++) {

			PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat(
					"rotation", 0f);
			PropertyValuesHolder pvhScaleX = PropertyValuesHolder
					.ofFloat("scaleX", 1f);
			PropertyValuesHolder pvhScaleY = PropertyValuesHolder
					.ofFloat("scaleY", 1f);
			PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(
					"alpha", 1f);
			final Animator animScaleOrRotateZoom = ObjectAnimator
					.ofPropertyValuesHolder(views.get(i), pvhRotation, pvhScaleX, pvhScaleY,
							pvhAlpha);
			// The parameter totalDuration hides the static field, so this uses the caller's value
			// and leaves the field untouched.
			animScaleOrRotateZoom.setDuration(totalDuration);
			animScaleOrRotateZoom.setStartDelay(i * stepDelay);
			anims.add(animScaleOrRotateZoom);

		}

		final AnimatorSet animset = new AnimatorSet();
		animset.playTogether(anims);
		animset.start();
	}

}
