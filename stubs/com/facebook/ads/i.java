/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves, under the short
 * names the app imports: i is the interstitial. There is no ad server, so a load reports a no-fill
 * error on the main thread, and nothing is ever loaded to show.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private k adListener;

    public i(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /** Sets the listener. */
    public void a(k adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.a(i.this, new c(c.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    /** True when an ad is loaded; never, here. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad; returns false when none is loaded, which is always, here. */
    public boolean c() {
        return b();
    }
}
