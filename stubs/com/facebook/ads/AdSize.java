/*
 * Stand-in for the Facebook Audience Network SDK, whose real classes load their code from a dex
 * file at run time and so can't run on this host: a banner size, only the one the app uses.
 */
package com.facebook.ads;

public class AdSize {
    /** A banner as wide as its parent and 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
