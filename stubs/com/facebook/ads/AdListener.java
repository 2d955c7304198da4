/*
 * Stand-in for the Facebook Audience Network SDK, whose real classes load their code from a dex
 * file at run time and so can't run on this host: the banner ad listener.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
