/*
 * Combines an ordered list of ads into one. setListener hands each child an inner listener that
 * forwards every child event with the composite as its source. show tries the children in order,
 * and isReady asks every child.
 */
package com.zendezo.core;

import java.util.ArrayList;
import java.util.List;

public class PriorityAd implements Ad {
    /**
     * Priority order, index 0 tried first.
     */
    private final List<Ad> ads;
    private AdListener listener;

    /**
     * Each child event is forwarded, so the outer listener can receive onLoaded once per child
     * rather than once overall.
     */
    private final AdListener innerListener = new AdListener() {
        @Override
        public void onLoaded(Ad ignore) {
            if (listener != null) {
                listener.onLoaded(PriorityAd.this);
            }
        }

        @Override
        public void onShown(Ad ignore, String adName, String idDetail) {
            if (listener != null) {
                listener.onShown(PriorityAd.this, adName, idDetail);
            }
        }

        @Override
        public void onFailed(Ad ignore) {
            if (listener != null) {
                listener.onFailed(PriorityAd.this);
            }
        }

        @Override
        public void onClosed(Ad ignore) {
            if (listener != null) {
                listener.onClosed(PriorityAd.this);
            }
        }
    };

    public PriorityAd(List<Ad> ads) {
        this.ads = new ArrayList<>(ads);
    }

    @Override
    public String getDescription() {
        return String.format("Priority Ad, count: %d", ads.size());
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
        for (Ad ad : ads) {
            ad.setListener(innerListener);
        }
    }

    @Override
    public boolean show() {
        // Calls show on each child until one returns true; every child after it only gets isReady,
        // which for AbstractAd children restarts a used-up retry cycle. Example: for [A, B, C]
        // where A is not loaded, A.show is false, B.show is true, C.isReady is called and true is
        // returned.
        boolean triggerReload = false;
        for (int i = 0; i < ads.size(); i++) {
            Ad ad = ads.get(i);
            if (!triggerReload) {
                if (ad.show()) {
                    triggerReload = true;
                }
            } else {
                ad.isReady();
            }
        }
        return triggerReload;
    }

    @Override
    public boolean isReady() {
        // There is no early return, so every child's isReady runs; an empty list gives false.
        boolean ready = false;
        for (Ad ad : ads) {
            if (ad.isReady()) {
                ready = true;
            }
        }
        return ready;
    }
}
