/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves, under the short
 * names the app imports: f is a banner size, only the one the app uses.
 */
package com.facebook.ads;

public class f {
    /** A banner as wide as its parent and 50 dp high. */
    public static final f c = new f(-1, 50);

    final int widthDp;
    final int heightDp;

    private f(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
