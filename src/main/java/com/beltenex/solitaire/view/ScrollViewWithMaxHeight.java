/*
 * A ScrollView that clamps its measured height to a set maximum when its parent gives it an upper
 * bound.
 */
package com.beltenex.solitaire.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewWithMaxHeight extends ScrollView {
    private int maxHeight = NO_MAX_HEIGHT;
    public static int NO_MAX_HEIGHT = -1;


    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }


    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Only AT_MOST specs are clamped; EXACTLY and UNSPECIFIED pass through unchanged,
            // because the finally block still measures after this return.
            if (heightMode != MeasureSpec.AT_MOST)
                return;
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // AT_MOST 900 px with a 600 px maximum measures at 600; the default of -1 turns
            // clamping off.
            if (maxHeight != NO_MAX_HEIGHT && heightSize > maxHeight) {
                heightSize = maxHeight;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        } catch (Exception ex) {

        } finally {
            // Runs on every path, including the early return and any exception, so the view always
            // records a measured size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }


    public void setMaxHeight(int maxHeight) {
        // Takes effect on the next measure pass; nothing here requests one.
        this.maxHeight = maxHeight;
    }

}
