package com.beltenex.solitaire.view;

import android.os.Build;
import android.view.View;

import com.b.c.a_2;

import java.util.ArrayList;

public class CardRestoreListener implements com.b.a.a.a_2 {
	
	/**
	 * a clears this flag and b sets it, so b's layout work runs at most once per run.
	 */
	private boolean finished;
	private ArrayList<View> views;
	public CardRestoreListener(ArrayList<View> views){
		this.views = views;
	}
	@Override
	public void a(com.b.a.a animator) {
		finished = false;
	}
	
	public void setViews(ArrayList<View> views){
		this.views = views;
	}

	// moves each view to where it was drawn by the animation and clears the animation state
	@Override
	public void b(com.b.a.a animator) {				
		if (!finished) {
			finished = true;					
			// Only this branch checks views for null; the else branch reads it directly.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && views != null){
				for(int i = 0; i < views.size(); ++i){
					View view = views.get(i);
					int l = (int) a_2.c(views.get(i));
					int t = (int) a_2.d(views.get(i));
					int r = (int) a_2.c(views.get(i)) + views.get(i).getWidth();
					int b = (int) a_2.d(views.get(i)) + views.get(i).getHeight();
					view.layout(l, t, r, b);
					views.get(i).clearAnimation();
				}
			}else{
				// The two values are zeroed before layout, and l and t are read before that.
				for(int i = 0; i < views.size(); ++i){
					View view = views.get(i);
					int l = (int) a_2.c(view);
					int t = (int) a_2.d(view);
					a_2.b(view, 0.0f);
					a_2.c(view, 0.0f);
					view.layout(l, t, l + views.get(i).getWidth(), t + views.get(i).getHeight());
					views.get(i).clearAnimation();
				}
			}
		}	
	}

	@Override
	public void c(com.b.a.a animator) {
	}

	@Override
	public void d(com.b.a.a animator) {
	}

}
