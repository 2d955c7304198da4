/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves, under the short
 * names the app imports: g is the banner view, a real FrameLayout that can be added to a layout.
 * There is no ad server, so a load reports a no-fill error on the main thread and the view stays
 * empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class g extends FrameLayout implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final f adSize;
    private d adListener;

    public g(Context context, String placementId, f adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(d adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.a(g.this, new c(c.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }
}
