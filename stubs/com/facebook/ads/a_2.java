/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves, under the short
 * names the app imports: a_2 is an ad (banner view g or interstitial i).
 */
package com.facebook.ads;

public interface a_2 {
    String getPlacementId();
}
