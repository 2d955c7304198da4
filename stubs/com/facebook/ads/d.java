/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves, under the short
 * names the app imports: d is the banner ad listener.
 */
package com.facebook.ads;

public interface d {
    /** The load failed. */
    void a(a_2 ad, c error);

    /** The ad loaded. */
    void a(a_2 ad);

    /** The ad was clicked. */
    void b(a_2 ad);

    /** An impression was logged. */
    void c(a_2 ad);
}
