/*
 * Stand-in for the Google Mobile Ads SDK, whose real ads come through Google Play services, which
 * this host lacks: ad sizes, only the one the app uses.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** Smart banner: the full width of the screen, 32, 50 or 90 dp high by screen height. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    int getHeightInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int dp = heightDp;
        if (dp == -2) {
            int screenDp = (int) (context.getResources().getDisplayMetrics().heightPixels / density);
            dp = screenDp <= 400 ? 32 : (screenDp <= 720 ? 50 : 90);
        }
        return (int) (dp * density + 0.5f);
    }
}
