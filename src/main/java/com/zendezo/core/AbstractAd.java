/*
 * Base for ads that load on their own and retry after failure. setListener starts the first load;
 * subclasses call scheduleRetry when a load fails and onLoadSucceeded when it succeeds. isReady
 * starts a fresh load cycle once retries have run out. retryCount and retryExhausted are shared
 * between these methods and the delayed retry task.
 */
package com.zendezo.core;

import android.os.Handler;
import android.util.Log;

import com.ads.AdManager;

public abstract class AbstractAd implements Ad {
    protected AdListener listener;
    protected int maxRetries = 3;
    protected int retryCount = 0;
    /**
     * Set once maxRetries retries have been used; cleared by a success, a new listener or isReady.
     */
    protected boolean retryExhausted;

    private void resetRetryState() {
        retryCount = 0;
        retryExhausted = false;
    }

    @Override
    public final void setListener(AdListener listener) {
        this.listener = listener;
        resetRetryState();
        load();
    }

    /**
     * 执行广告加载
     */
    protected abstract void load();

    /**
     * 是否已经加载成功
     */
    protected abstract boolean isLoaded();

    @Override
    public final boolean isReady() {
        if (isLoaded()) {
            return true;
        }
        // Only a cycle whose retries are used up is restarted; while retries are still pending,
        // false is returned without a new load.
        if (retryExhausted) {
            resetRetryState();
            load();
        }
        return false;
    }

    /**
     * Each call posts one retry 30 seconds later on a Handler bound to the calling thread's
     * Looper. With maxRetries 3, failures one to three each lead to a load (retryCount 1, 2, 3);
     * the retry after the fourth failure marks retries exhausted and resets the count instead of
     * loading.
     */
    protected void scheduleRetry() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!retryExhausted) {
                    if (retryCount < maxRetries) {
                        retryCount++;
                        load();
                        if (AdManager.getInstance().isEnabled()) {
                            Log.d("ZENDEZO", String.format("retry load ad, %d times, desc %s", retryCount, getDescription()));
                        }
                    } else {
                        retryCount = 0;
                        retryExhausted = true;
                        if (AdManager.getInstance().isEnabled()) {
                            Log.d("ZENDEZO", String.format("retry load ad final, desc %s", getDescription()));
                        }
                    }
                }
            }
        }, 30000L);
    }

    protected void onLoadSucceeded() {
        retryExhausted = false;
        retryCount = 0;
    }
}
