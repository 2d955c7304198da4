/*
 * Manages one banner and one interstitial for each orientation: portrait counts as the primary
 * network and landscape as the secondary, and each slot is fetched lazily from AdRegistry under
 * the keys "banner" and "interstitial". Callers load with loadBanner and loadInterstitial, then
 * show with refreshBanner and showInterstitial. Every decision re-checks the current orientation,
 * so after a rotation the other slot is used and may still be empty. Banner load events go to the
 * listener given by setListener, and a shared static listener logs each shown interstitial.
 */
package com.beltenex.solitaire.util;

import android.view.View;
import android.widget.LinearLayout;

import com.ads.manager.AdRegistry;
import com.zendezo.banner.Banner;
import com.zendezo.banner.BannerListener;
import com.zendezo.core.Ad;
import com.zendezo.core.AdListener;

import org.a.a.util.AdHelper;
import org.a.a.util.OrientationUtils;

public class AdManager {

    /**
     * Static, so one listener serves both slots and every AdManager; only onShown acts, logging
     * "network--id" through AdHelper.
     */
    static AdListener interstitialListener = new AdListener() {
        @Override
        public void onLoaded(Ad ad) {

        }

        @Override
        public void onShown(Ad ad, String network, String id) {
            AdHelper.logMobInterShown(network + "--" + id);
        }

        @Override
        public void onFailed(Ad ad) {

        }

        @Override
        public void onClosed(Ad ad) {

        }
    };

    private Ad primaryInterstitial;
    private Ad secondaryInterstitial;

    LinearLayout container;
    Banner primaryBanner;
    Banner secondaryBanner;

    private boolean usesPrimaryInterstitial() {
        return isPrimaryAdNetwork() && primaryInterstitial != null;
    }

    private boolean usesSecondaryInterstitial() {
        return !isPrimaryAdNetwork() && secondaryInterstitial != null;
    }
    /**
     * Attaches the shared listener to whichever slot matches the current orientation, and does
     * nothing if that slot is still empty.
     */
    private void attachInterstitialListener() {
        if (usesPrimaryInterstitial()) {
            primaryInterstitial.setListener(interstitialListener);
        }
        else if (usesSecondaryInterstitial()) {
            secondaryInterstitial.setListener(interstitialListener);
        }
    }

    private boolean isPrimaryAdNetwork() {
        return OrientationUtils.isPortrait();
    }

    /**
     * Fetches at most once per slot: in portrait a second call does nothing once the primary
     * exists, and the same holds for landscape.
     */
    public void loadInterstitial() {
        if (isPrimaryAdNetwork() && primaryInterstitial == null) {
            primaryInterstitial = AdRegistry.getInterstitial("interstitial");
            attachInterstitialListener();
        }
        else if (!isPrimaryAdNetwork() && secondaryInterstitial == null) {
            secondaryInterstitial = AdRegistry.getInterstitial("interstitial");
            attachInterstitialListener();
        }
    }

    /**
     * Both banner listeners forward onLoaded to the listener set by setListener, so it must be set
     * before a banner finishes loading.
     */
    BannerListener primaryBannerListener = new BannerListener() {
        @Override
        public void onLoaded(Banner banner) {
            listener.onLoaded(banner);
        }
        @Override
        public void onFailed(Banner banner) { }
        @Override
        public void onClicked(Banner banner) { }
    };

    BannerListener secondaryBannerListener = new BannerListener() {
        @Override
        public void onLoaded(Banner banner) {
            listener.onLoaded(banner);
        }
        @Override
        public void onFailed(Banner banner) { }
        @Override
        public void onClicked(Banner banner) { }
    };

    BannerListener listener;

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * False when the current orientation's slot is still empty, even if the other slot holds a
     * ready ad.
     */
    public boolean isInterstitialReady() {
        if (isPrimaryAdNetwork()) {
            return primaryInterstitial != null && primaryInterstitial.isReady();
        }
        else {
            return secondaryInterstitial != null && secondaryInterstitial.isReady();
        }
    }

    /**
     * At most one of the two blocks runs, since the slot checks need opposite orientations; an ad
     * that isn't ready is not shown and only gets the listener reattached.
     */
    public void showInterstitial() {
        if (usesPrimaryInterstitial()) {
            if (primaryInterstitial.isReady())
                primaryInterstitial.show();
            else
                attachInterstitialListener();
        }
        if (usesSecondaryInterstitial()) {
            if (secondaryInterstitial.isReady())
                secondaryInterstitial.show();
            else
                attachInterstitialListener();
        }
    }

    /**
     * Requires setContainer first. Example: in landscape with only the primary banner in the
     * container, that child is hidden, and since no visible banner was found, the secondary banner
     * is attached if it has been loaded.
     */
    public void refreshBanner() {
        boolean added = false;
        int count = container.getChildCount();
        if (count > 0) {
            // Show only the banner of the current network, hide every other child
            for (int index = 0; index < count; index++) {
                View child = container.getChildAt(index);
                if (child == primaryBanner && isPrimaryAdNetwork()) {
                    child.setVisibility(View.VISIBLE);
                    added = true;
                }
                else if (child == secondaryBanner && !isPrimaryAdNetwork()) {
                    child.setVisibility(View.VISIBLE);
                    added = true;
                }
                else
                    child.setVisibility(View.GONE);
            }
        }
        if (!added) {
            if (isPrimaryAdNetwork() && primaryBanner != null)
                primaryBanner.attachTo(container);
            if (!isPrimaryAdNetwork() && secondaryBanner != null)
                secondaryBanner.attachTo(container);
        }
    }

    public void loadBanner() {
        if (isPrimaryAdNetwork() && primaryBanner == null) {
            primaryBanner = AdRegistry.getBanner("banner");
            primaryBanner.setListener(primaryBannerListener);
        }
        else if (!isPrimaryAdNetwork() && secondaryBanner == null) {
            secondaryBanner = AdRegistry.getBanner("banner");
            secondaryBanner.setListener(secondaryBannerListener);
        }
    }
}
