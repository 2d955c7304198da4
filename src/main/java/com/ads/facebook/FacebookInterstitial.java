/*
 * Adapts a Facebook InterstitialAd to the AbstractAd lifecycle. The base class drives load and
 * isLoaded. The SDK listener reports load success or failure back to it through onLoadSucceeded
 * and scheduleRetry, and forwards loaded, failed, shown and closed events to the listener. After
 * each dismissal a new load starts at once, so the next show has an ad coming.
 */
package com.ads.facebook;

import android.content.Context;

import com.zendezo.core.AbstractAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitial extends AbstractAd {

    private final InterstitialAd interstitialAd;

    FacebookInterstitial(final Context context, final String id) {
        super();

        interstitialAd = new InterstitialAd(context, id);
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onLoaded(FacebookInterstitial.this);
                }
                onLoadSucceeded();
            }

            @Override
            public void onError(Ad ad, AdError aerror) {
                if (listener != null) {
                    listener.onFailed(FacebookInterstitial.this);
                }
                scheduleRetry();
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (listener != null) {
                    // Reports the network name together with the SDK's placement id of the
                    // displayed ad.
                    listener.onShown(FacebookInterstitial.this, "facebook", ad.getPlacementId());
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The load is requested before the listener hears of the close, so it is already
                // under way when the listener reacts.
                interstitialAd.loadAd();//start new load
                if (listener != null) {
                    listener.onClosed(FacebookInterstitial.this);
                }
            }
        });
    }

    @Override
    public String getDescription() {
        return "facebook";
    }

    @Override
    protected void load() {
        interstitialAd.loadAd();
    }

    @Override
    public boolean show() {
        // Returns false without calling the SDK when no ad has finished loading.
        if (!interstitialAd.isAdLoaded()) {
            return false;
        }
        return interstitialAd.show();
    }

    @Override
    protected boolean isLoaded() {
        return interstitialAd.isAdLoaded();
    }
}
