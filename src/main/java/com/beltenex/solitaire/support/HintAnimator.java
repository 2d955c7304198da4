package com.beltenex.solitaire.support;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.beltenex.solitaire.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.a.a.util.AppContext;
import org.a.a.util.DeviceCheck;

/**
 * Shows one shared highlight image around a run of card views, then fades it out; views it adds to
 * the board are tracked so the next call can remove them.
 */
public class HintAnimator {
    /**
     * One per HintAnimator (one per game screen), built with the application context on the first
     * hint and reused for later hints on that screen's board.
     */
    ImageView hintImage;
    List<View> hintViews;
    FrameLayout.LayoutParams hintParams;
    // hint rectangle limits
    View firstCard, lastCard = null;
    static final boolean largeLayout;

    static {
        largeLayout = DeviceCheck.isTeclastX80();
    }

    /**
     * Removes from the board every view this instance has added; does nothing if no hint has been
     * shown yet.
     */
    public void clearHints(ViewGroup mainBoard) {
        // clear hints
        if (hintViews != null && hintViews.size() > 0){
            for (View v : hintViews) {
                mainBoard.removeView(v);
            }
        }
    }

    /**
     * The hintViews parameter shadows the field: the parameter holds the cards to outline, the
     * field holds views added to the board. With an empty list the old hint is only cleared, and
     * no animation starts, so the listener is never called.
     */
    public void showHint(Boolean tablet, boolean portrait, List<View> hintViews, ViewGroup mainBoard, int millis, Animator.AnimatorListener animationListener) {
        // Clearing first detaches the image left by the previous hint, so the getParent() check
        // below adds it to this board again.
        clearHints(mainBoard);
        if (this.hintViews == null){
            this.hintViews = new ArrayList<>();
        }
        if (hintViews.size() > 0) {
            if (hintImage == null) {
                hintImage = new ImageView(AppContext.getAppContext());
                Drawable h2 = AppContext.getAppContext().getResources().getDrawable(R.drawable.h2);
                hintImage.setImageDrawable(h2);
                hintImage.setScaleType(ScaleType.FIT_XY);
            }
            int size = hintViews.size();
            // The rectangle runs from the first card's top-left to the last card's bottom; its
            // width comes from the first card only, so the run is taken as one vertical column.
            firstCard = hintViews.get(0);
            lastCard = hintViews.get(size -1);

            int left = firstCard.getLeft(), top = firstCard.getTop(),
                    right = firstCard.getRight(), bottom = lastCard.getBottom();

            // Padding as a fraction of card width; portrait gets a wider glow, and largeLayout
            // tablets get more still.
            float del;
            if (tablet){
                del = portrait ? 0.65f : 0.5f;
                if(largeLayout) {
                    del = portrait ?  1F: 0.75f;
                }
            } else {
                del = portrait ? 0.82f: 0.5f;
            }

            // Example: card width 100 on a phone in landscape: del 0.5, delta 50, deltaOverTwo 25, so
            // the image is 150 wide and reaches 25 px past each side.
            int delta = (int) (del * Math.abs(right - left));
            int deltaOverTwo = delta / 2;

            // Reuses params the image already has; the cast expects FrameLayout params.
            hintParams = (LayoutParams) hintImage.getLayoutParams();

            if (hintParams == null){
                hintParams = new LayoutParams(
                        Math.abs(right - left) + delta,
                        Math.abs(bottom - top) + delta);
            }

            hintParams.width = Math.abs(right - left) + delta;
            hintParams.height = Math.abs(bottom - top) + delta;
            hintParams.setMargins(left - deltaOverTwo, top - deltaOverTwo, right + deltaOverTwo, bottom + deltaOverTwo);

            if (hintImage.getParent() == null) {
                mainBoard.addView(hintImage, hintParams);
            } else {
                hintImage.setLayoutParams(hintParams);
            }
            this.hintViews.add(hintImage);

            // Brings the image in front of cards drawn after it, so the outline stays visible.
            hintImage.bringToFront();

            // Fades from opaque to invisible over 800 ms after a delay of millis; the image stays
            // on the board at alpha 0 until clearHints removes it. It is opaque during the delay,
            // even when the previous hint's fade left it at 0.
            ViewHelper.setAlpha(hintImage, 1);
            ValueAnimator fadeOut = ObjectAnimator.ofFloat(hintImage, "alpha", 1, 0);
            fadeOut.setDuration(800);
            fadeOut.setStartDelay(millis);
            fadeOut.addListener(animationListener);
            fadeOut.start();
        }
    }
}
