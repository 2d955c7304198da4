/*
 * Wraps a smart-size AdView as a Banner. The first setListener call starts a tick that reposts
 * itself every 40 seconds and requests a new ad once the last success is older than the refresh
 * interval. AdView callbacks update loaded and lastLoadTime and are passed on to the
 * BannerListener, with an opened ad reported as a click. attachTo and detach move the single
 * AdView between containers.
 */
package com.zendezo.google;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.ads.AdManager;
import com.ads.manager.AdRegistry;
import com.zendezo.banner.Banner;
import com.zendezo.banner.BannerListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GoogleBannerAd implements Banner {
    private final AdView adView;
    private ViewGroup container;
    private BannerListener listener;
    /**
     * Null until the first setListener, so the refresh tick starts only once; any load result,
     * success or failure, sets it true, and the next tick clears it.
     */
    private Boolean loaded = null;
    /**
     * Milliseconds; for example, refreshSeconds 60 gives 60000, while 0 or a negative value gives
     * 120000.
     */
    private long refreshInterval;
    /**
     * 0 until the first successful load, which makes isExpired false and lets the first tick load.
     */
    private long lastLoadTime;

    private Handler handler;
    private Runnable refreshTask;

    GoogleBannerAd(Context context, String id, int refreshSeconds) {
        adView = new AdView(context);
        adView.setAdUnitId(id);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int code) {
                if (listener != null) {
                    listener.onFailed(GoogleBannerAd.this);
                }
                // Setting loaded after a failure means the next tick only clears it, so the failed
                // load is retried no sooner than the tick after that.
                loaded = true;
            }

            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onLoaded(GoogleBannerAd.this);
                }
                loaded = true;
                lastLoadTime = System.currentTimeMillis();
            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onClicked(GoogleBannerAd.this);
                }
            }
        });
        this.refreshInterval = refreshSeconds > 0 ? refreshSeconds * 1000 : 120000L;
    }

    /**
     * Each AdRegistry.placementIds entry is passed to addTestDevice.
     */
    private AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String item : AdRegistry.placementIds) {
            builder.addTestDevice(item);
        }
        return builder.build();
    }

    /**
     * The Handler is created on the first call and is bound to the calling thread's Looper; on
     * later calls any pending tick is removed first, so only one chain of ticks runs.
     */
    private void startRefresh() {
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Reposting first keeps the 40-second chain going whatever this tick decides.
                    handler.postDelayed(this, 40000L);
                    // A tick that sees loaded set, or adView.isLoading() true, only clears the flag.
                    // Loading waits for a later tick.
                    if (loaded || adView.isLoading()) {
                        loaded = false;
                    } else if (!isExpired()) {
                        if (AdManager.getInstance().isEnabled()) {
                            if (lastLoadTime > 0) {
                                Log.d("ZENDEZO", "manual refresh banner ad invalid");
                            } else {
                                Log.d("ZENDEZO", "manual refresh banner ad failed");
                            }
                        }
                        adView.loadAd(buildRequest());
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
        if (container != null) {
            container.removeView(adView);
            container = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        adView.setVisibility(visibility);
    }

    @Override
    public void attachTo(final ViewGroup container) {
        // A View can have only one parent, so the AdView is removed from the old container before
        // addView.
        if (this.container != null) {
            this.container.removeView(adView);
        }
        this.container = container;
        this.container.addView(adView);
    }

    @Override
    public void setListener(BannerListener listener) {
        this.listener = listener;

        // Later calls only replace the listener, since the refresh tick is already running.
        if (loaded == null) {
            loaded = false;
            startRefresh();
        }
    }

    /**
     * True while the last success is within refreshInterval; PriorityBanner uses this to keep a
     * banner's loaded state after a later failure.
     */
    @Override
    public boolean isValid() {
        return isExpired();
    }

    /**
     * 距上次加载成功的时间未超过刷新间隔时返回 true
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - lastLoadTime <= refreshInterval;
    }
}
