/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves, under the short
 * names the app imports: k is the interstitial ad listener.
 */
package com.facebook.ads;

public interface k {
    /** The ad loaded. */
    void a(a_2 ad);

    /** The load failed. */
    void a(a_2 ad, c error);

    /** The ad was clicked. */
    void b(a_2 ad);

    /** An impression was logged. */
    void c(a_2 ad);

    /** The interstitial went on screen. */
    void d(a_2 ad);

    /** The interstitial was dismissed. */
    void e(a_2 ad);
}
