/*
 * Stand-in for the Google Mobile Ads SDK, whose real ads come through Google Play services, which
 * this host lacks: the ad listener. Every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad opened: a banner was clicked open, an interstitial went on screen. */
    public void onAdOpened() {
    }

    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** The opened ad closed. */
    public void onAdClosed() {
    }

    /** The load failed with one of the AdRequest ERROR_CODE_ values. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
