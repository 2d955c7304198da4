/*
 * Animator listener that, when a card animation ends, turns each animated view's drawn position
 * into its real layout position and clears its animation, so the views stay where the animation
 * left them. The list of views is given at construction and can be swapped with setViews before
 * the next run.
 */
package com.beltenex.solitaire.view;

import android.os.Build;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class CardRestoreListener implements Animator.AnimatorListener {
	
	/**
	 * onAnimationStart clears this flag and onAnimationEnd sets it, so onAnimationEnd's layout work
	 * runs at most once per run.
	 */
	private boolean finished;
	/**
	 * The views moved by the current animation; setViews replaces the list without copying it.
	 */
	private ArrayList<View> views;
	public CardRestoreListener(ArrayList<View> views){
		this.views = views;
	}
	@Override
	public void onAnimationStart(Animator animator) {
		finished = false;
	}
	
	public void setViews(ArrayList<View> views){
		this.views = views;
	}

	// moves each view to where it was drawn by the animation and clears the animation state
	@Override
	public void onAnimationEnd(Animator animator) {				
		if (!finished) {
			finished = true;					
			// Before Honeycomb, each view is laid out at the position ViewHelper reports, and its
			// translation is left untouched.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && views != null){
				for(int i = 0; i < views.size(); ++i){
					View view = views.get(i);
					int l = (int) ViewHelper.getX(views.get(i));
					int t = (int) ViewHelper.getY(views.get(i));
					int r = (int) ViewHelper.getX(views.get(i)) + views.get(i).getWidth();
					int b = (int) ViewHelper.getY(views.get(i)) + views.get(i).getHeight();
					view.layout(l, t, r, b);
					views.get(i).clearAnimation();
				}
			}else{
				for(int i = 0; i < views.size(); ++i){
					View view = views.get(i);
					// The position is read before translation is reset to zero, because
					// ViewHelper.getX includes the translation; laying out at that point keeps the
					// view where it was drawn.
					int l = (int) ViewHelper.getX(view);
					int t = (int) ViewHelper.getY(view);
					ViewHelper.setTranslationX(view, 0.0f);
					ViewHelper.setTranslationY(view, 0.0f);
					view.layout(l, t, l + views.get(i).getWidth(), t + views.get(i).getHeight());
					views.get(i).clearAnimation();
				}
			}
		}	
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

}
