/*
 * Shows, inside one container, the highest-priority banner from an ordered list that has loaded
 * successfully. setListener hands every child the shared inner listener. Each child's load result
 * is recorded in loadStates, then the best banner is picked again and swapped in, and the outer
 * listener is told once. attachTo must supply a container before anything is shown, and the stored
 * visibility is applied again to each banner swapped in.
 */
package com.zendezo.banner;

import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ads.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PriorityBanner implements Banner {
    /**
     * Children in priority order, index 0 first; copied so later changes to the caller's list do
     * not affect it.
     */
    private final List<Banner> banners;
    // 1：加载成功，0：加载失败
    private final Map<Banner, Integer> loadStates;
    private ViewGroup container;
    private Banner currentBanner;
    private BannerListener listener = null;
    private int visibility = View.VISIBLE;
    /**
     * Shared by notifyLoaded and notifyFailed and never reset, so the outer listener gets at most
     * one of onLoaded or onFailed.
     */
    private boolean notified = false;

    private final BannerListener innerListener = new BannerListener() {
        @Override
        public void onLoaded(Banner banner) {
            loadStates.put(banner, 1);
            showBestBanner();
            notifyLoaded();
        }

        @Override
        public void onFailed(Banner banner) {
            // A banner that already has a state and still reports isValid keeps that state, so a
            // failed refresh of a banner that loaded recently does not drop it from 1 to 0.
            if (loadStates.get(banner) == null || !banner.isValid()) {
                loadStates.put(banner, 0);
            }
            showBestBanner();
            notifyFailed();
        }

        @Override
        public void onClicked(Banner ignore) {
            if (listener != null) {
                listener.onClicked(PriorityBanner.this);
            }
        }
    };

    public PriorityBanner(List<Banner> banners) {
        this.banners = new ArrayList<>(banners);
        this.loadStates = new ArrayMap<>(banners.size());
    }

    /**
     * Swaps only when the chosen banner differs: the old one is detached, and the new one is
     * attached to container and given the stored visibility.
     */
    private void showBanner(Banner banner) {
        if (banner != currentBanner) {
            if (currentBanner != null) {
                currentBanner.detach();
            }

            currentBanner = banner;
            currentBanner.attachTo(container);
            setVisibility(visibility);
        }
    }

    /**
     * Picks the first banner in list order whose state is 1, and if none has loaded, attaches the
     * last banner anyway. Example: with three banners and states {second:1, third:0}, the second
     * is shown; with no successes the third is. Expects a non-empty list, since the fallback reads
     * index size()-1.
     */
    private void showBestBanner() {
        // Without a container, before attachTo or after detach, child callbacks only record state.
        if (container == null) {
            return;
        }

        for (int i = 0; i < banners.size(); i++) {
            Banner banner = banners.get(i);
            Integer state = loadStates.get(banner);
            if (state != null && state != 0) {
                if (AdManager.getInstance().isEnabled()) {
                    Log.d("ZENDEZO", String.format("show banner ad, idx:%d", i));
                }
                showBanner(banner);
                return;
            }
        }
        showBanner(banners.get(banners.size() - 1));
    }

    private void notifyLoaded() {
        if (!notified) {
            notified = true;
            if (listener != null) {
                listener.onLoaded(this);
            }
        }
    }

    private void notifyFailed() {
        // Failure is reported only once every banner has a state; for example, two of three
        // failing leaves the third pending and sends nothing.
        if (loadStates.size() != banners.size()) {
            return;
        }

        if (!notified) {
            notified = true;
            if (listener != null) {
                listener.onFailed(this);
            }
        }
    }

    @Override
    public void detach() {
        if (container == null || currentBanner == null) {
            return;
        }
        currentBanner.detach();
        // Clearing container makes showBestBanner do nothing until attachTo is called again.
        container = null;
        currentBanner = null;
    }

    @Override
    public void setVisibility(int visibility) {
        if (currentBanner != null) {
            currentBanner.setVisibility(visibility);
        }
        // Stored so showBanner can apply it to whichever banner is swapped in later.
        this.visibility = visibility;
    }

    @Override
    public void attachTo(ViewGroup container) {
        // Removes the current banner from any previous container before showing the best one in
        // the new container.
        detach();

        this.container = container;
        showBestBanner();
    }

    @Override
    public void setListener(BannerListener listener) {
        this.listener = listener;
        // Every child reports to innerListener, not to the caller's listener; for GoogleBannerAd,
        // setting the listener is what starts loading.
        for (Banner banner : banners) {
            banner.setListener(innerListener);
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
