/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: the ad listener under the
 * short names the app calls. Every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad opened: a banner was clicked open, an interstitial went on screen. */
    public void a() {
    }

    /** The ad loaded. */
    public void b() {
    }

    /** The opened ad closed. */
    public void c() {
    }

    /** The load failed with one of the AdRequest ERROR_CODE_ values. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
