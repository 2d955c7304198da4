/*
 * Contract for a banner view that can be attached to a container, made visible or hidden, given a
 * listener and asked if it is valid.
 */
package com.zendezo.banner;

import android.view.ViewGroup;

public interface Banner {

    void detach();

    void attachTo(ViewGroup container);

    void setListener(BannerListener listener);

    void setVisibility(int visibility);

    boolean isValid();
}
