/*
 * Callbacks a banner uses to report a load, a failure or a click.
 */
package com.zendezo.banner;

public interface BannerListener {

    void onLoaded(Banner banner);

    void onFailed(Banner banner);

    void onClicked(Banner banner);
}
