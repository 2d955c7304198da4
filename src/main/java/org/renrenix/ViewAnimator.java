package org.renrenix;

import android.graphics.Point;
import android.view.View;

import com.b.a.k;
import com.b.a.m;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
	static int totalDuration;
	public static int defaultCount = 30;
	public static int defaultDuration = 3000;

	/**
	 * Offsets and steps are truncated to int, so 2.9 becomes 2 and -0.5 becomes 0.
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
		List<com.b.a.a> anims = new ArrayList<com.b.a.a>();
		for (int i = 0; i < views.size(); i++) {

			// The target alpha is 0, so every view ends fully transparent.
			final com.b.a.a oa1 = com.b.a.i.a(views.get(i), "alpha", 0f);
			oa1.b(duration);
			oa1.a(stepDelay);
			anims.add(oa1);

		}

		final com.b.a.c animset = new com.b.a.c();

		animset.a(anims);
		animset.a();
	}

	// 依次将每个视图平移到目标点，后一个视图比前一个晚 stepOffset 开始
	public static void moveToPoint(List<View> views, Point point,
			int stepOffset, int duration) {

		List<com.b.a.a> anims = new ArrayList<com.b.a.a>();

		for (int i = 0; i < views.size(); i++) {

			View view = views.get(i);
			// Translation is measured from the layout position, so a view with left 40 moving to x
			// 100 gets translationX 60.
			m translateXAnimator = com.b.a.i.a(view,
					"translationX", point.x - view.getLeft());
			m translateYAnimator = com.b.a.i.a(view, "translationY",
					point.y - view.getTop());

			translateXAnimator.a((long) (i * stepOffset));
			translateYAnimator.a((long) (i * stepOffset));
			translateXAnimator.d(duration);
			translateYAnimator.d(duration);

			anims.add(translateXAnimator);
			anims.add(translateYAnimator);
		}
		// With 5 views, stepOffset 100 and duration 500 this is 1000, while the largest
		// index-based value passed above is 400.
		totalDuration = views.size() * stepOffset + duration;

		final com.b.a.c animset = new com.b.a.c();
		animset.a(anims);
		animset.a();
	}

	/**
	 * The totalDuration parameter shadows the static field, which popIn leaves unchanged.
	 */
	public static void popIn(List<View> views, int totalDuration, int stepDelay) {
		List<com.b.a.a> anims = new ArrayList<com.b.a.a>();
		for (int i = 0; i < views.size(); i++) {

			// The targets are the default rotation, scale and alpha, so each view returns to its
			// normal look.
			k pvhRotation = k.a(
					"rotation", 0f);
			k pvhScaleX = k
					.a("scaleX", 1f);
			k pvhScaleY = k
					.a("scaleY", 1f);
			k pvhAlpha = k.a(
					"alpha", 1f);
			final com.b.a.a animScaleOrRotateZoom = com.b.a.i
					.a(views.get(i), pvhRotation, pvhScaleX, pvhScaleY,
							pvhAlpha);
			animScaleOrRotateZoom.b(totalDuration);
			animScaleOrRotateZoom.a(stepDelay);
			anims.add(animScaleOrRotateZoom);

		}

		final com.b.a.c animset = new com.b.a.c();
		animset.a(anims);
		animset.a();
	}

}
