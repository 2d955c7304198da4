/*
 * Wraps a Facebook 50dp-high AdView as a Banner that reloads itself on a timer. The first
 * setListener call starts a repeating task on a Handler. Each tick either clears the loaded flag
 * set by the SDK callbacks or, once the last successful load is older than the validity window,
 * requests a new ad. attachTo and detach move the single AdView between containers, and isValid
 * reports the same age check the timer uses.
 */
package com.ads.facebook;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.zendezo.banner.Banner;
import com.zendezo.banner.BannerListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBanner implements Banner{

    private final AdView adView;
    private BannerListener listener;
    private ViewGroup parent;
    private Runnable refreshTask;
    private Handler handler;
    /**
     * Null means the refresh timer has not started; setListener uses that to start it only once.
     */
    private Boolean loaded = null;
    private long loadedAt;
    private long cacheMillis;

    FacebookBanner(final Context context, final String id, int validSeconds) {
        adView = new AdView(context, id, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError aerror) {
                if (listener != null) {
                    listener.onFailed(FacebookBanner.this);
                }
                loaded = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onLoaded(FacebookBanner.this);
                }
                loaded = true;
                loadedAt = System.currentTimeMillis();
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onClicked(FacebookBanner.this);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Validity window in milliseconds; zero or negative seconds fall back to 120, so 120
        // becomes 120000.
        cacheMillis = (validSeconds > 0 ? validSeconds : 120) * 1000;
    }

    private void scheduleRefresh() {
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // The task reposts itself first, so it keeps running every 40 seconds whatever
                    // the branch below does.
                    handler.postDelayed(this, 40 * 1000);
                    // A tick that sees a recent callback only clears the flag, so a load is
                    // attempted no earlier than the following tick. Since loadedAt starts at 0,
                    // the first tick with loaded false finds the window passed and loads at once.
                    if (loaded) {
                        loaded = false;
                    } else if (!isWithinTtl()){
                        adView.loadAd();
                    }
                }
            };
        }

        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(refreshTask);
        }
        handler.post(refreshTask);
    }

    @Override
    public void detach() {
        if (parent != null) {
            parent.removeView(adView);
            parent = null;
        }
    }

    @Override
    public void attachTo(ViewGroup container) {
        // The view is removed from its previous container first because a View can have only one
        // parent.
        if (parent != null) {
            parent.removeView(adView);
        }
        this.parent = container;
        parent.addView(adView);
    }

    @Override
    public void setListener(BannerListener listener) {
        this.listener = listener;
        if (loaded == null) {
            loaded = false;
            scheduleRefresh();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        adView.setVisibility(visibility);
    }

    @Override
    public boolean isValid() {
        return isWithinTtl();
    }

    public boolean isWithinTtl() {
        long now = System.currentTimeMillis();
        return now - loadedAt <= cacheMillis;
    }
}
