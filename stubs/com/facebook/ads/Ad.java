/*
 * Stand-in for the Facebook Audience Network SDK, whose real classes load their code from a dex
 * file at run time and so can't run on this host: an ad (banner view AdView or InterstitialAd).
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
