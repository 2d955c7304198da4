/*
 * Adapts an InterstitialAd to AbstractAd. load sends a request, and the ad's callbacks are passed
 * on to the AdListener and drive the base class's retry state. A closed ad triggers an immediate
 * new request. Loading starts only when setListener is called through AbstractAd.
 */
package com.zendezo.google;

import android.content.Context;
import android.util.Log;

import com.ads.AdManager;
import com.ads.manager.AdRegistry;
import com.zendezo.core.AbstractAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GoogleInterstitialAd extends AbstractAd {

    private final InterstitialAd interstitial;

    GoogleInterstitialAd(Context context, String id) {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(id);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                if (listener != null) {
                    listener.onFailed(GoogleInterstitialAd.this);
                }
                // Schedules a retry 30 seconds later, up to AbstractAd's maxRetries.
                scheduleRetry();
            }

            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onLoaded(GoogleInterstitialAd.this);
                }
                // Clears the retry count and the used-up flag, so later failures start a fresh
                // cycle.
                onLoadSucceeded();
            }

            @Override
            public void onAdClosed() {
                // Requests the next ad right after close, outside the retry counters, before the
                // listener hears of the close.
                interstitial.loadAd(buildRequest());
                if (listener != null) {
                    listener.onClosed(GoogleInterstitialAd.this);
                }

            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    // The network name "google" and the ad unit ID reach onShown as adName and
                    // idDetail.
                    listener.onShown(GoogleInterstitialAd.this, "google", interstitial.getAdUnitId());
                }
            }
        });
    }

    /**
     * Each AdRegistry.placementIds entry is passed to addTestDevice, as in GoogleBannerAd.
     */
    private AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String id : AdRegistry.placementIds) {
            builder.addTestDevice(id);
        }
        return builder.build();
    }

    @Override
    public String getDescription() {
        return "google";
    }

    @Override
    protected void load() {
        interstitial.loadAd(buildRequest());
        if (AdManager.getInstance().isEnabled()) {
            Log.d("ZENDEZO", String.format("reload inter ad, decs: %s", getDescription()));
        }
    }

    @Override
    public boolean show() {
        boolean ready = false;
        // When interstitial.isLoaded() is false nothing is shown and false is returned.
        if (interstitial.isLoaded()) {
            interstitial.show();
            ready = true;
        }
        return ready;
    }

    @Override
    protected boolean isLoaded() {
        // AbstractAd.isReady checks this first and returns true without touching retry state when
        // it holds.
        return interstitial.isLoaded();
    }
}
