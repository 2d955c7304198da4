package com.ads.facebook;

import android.content.Context;

import com.zendezo.core.AbstractAd;
import com.facebook.ads.a_2;
import com.facebook.ads.c;
import com.facebook.ads.i;
import com.facebook.ads.k;

/**
 * Interstitial wrapper. A failed load calls scheduleRetry, and a closed ad starts a new load.
 */
public class FacebookInterstitial extends AbstractAd {

    private final i interstitialAd;

    FacebookInterstitial(final Context context, final String id) {
        super();

        interstitialAd = new i(context, id);
        interstitialAd.a(new k() {

            @Override
            public void a(a_2 ad) {
                if (listener != null) {
                    listener.onLoaded(FacebookInterstitial.this);
                }
                // The listener hears of the load before the base class is told.
                onLoadSucceeded();
            }

            @Override
            public void a(a_2 ad, c aerror) {
                if (listener != null) {
                    listener.onFailed(FacebookInterstitial.this);
                }
                scheduleRetry();
            }

            @Override
            public void b(a_2 ad) {}

            @Override
            public void c(a_2 ad) {}

            @Override
            public void d(a_2 ad) {
                if (listener != null) {
                    listener.onShown(FacebookInterstitial.this, "facebook", ad.getPlacementId());
                }
            }

            @Override
            public void e(a_2 ad) {
                // Reloads on close, so a later show() has an ad ready.
                interstitialAd.a();//start new load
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
        interstitialAd.a();
    }

    @Override
    public boolean show() {
        // Returns false without trying to show when nothing is loaded.
        if (!interstitialAd.b()) {
            return false;
        }
        return interstitialAd.c();
    }

    @Override
    protected boolean isLoaded() {
        return interstitialAd.b();
    }
}
