/*
 * Stand-in for the Google Mobile Ads SDK, whose real ads come through Google Play services, which
 * this host lacks: the banner view. It is a real FrameLayout that can be added to a layout; it
 * stays empty (0 high) until a load fills it. There is no ad server, so loadAd reports no fill on
 * the main thread, unless a test has called AdRequest.setFillForTests(true): then it reports a load
 * and shows a plain grey area of the ad size's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loading;
    private View adContent;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** True while a load is under way. */
    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        loading = true;
        final boolean fill = AdRequest.fills();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (fill) {
                    if (adContent == null) {
                        adContent = new View(getContext());
                        adContent.setBackgroundColor(Color.LTGRAY);
                        addView(adContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                adSize.getHeightInPixels(getContext())));
                    }
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
