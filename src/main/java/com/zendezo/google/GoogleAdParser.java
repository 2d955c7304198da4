/*
 * Builds Google Mobile Ads banners and interstitials from JSON entries whose "type" is "google",
 * using "id" as the ad unit ID.
 */
package com.zendezo.google;

import com.ads.manager.AdRegistry;
import com.zendezo.banner.Banner;
import com.zendezo.core.Ad;
import com.zendezo.parser.AdParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAdParser implements AdParser {
    @Override
    public Banner parseBanner(JSONObject adJO) {
        GoogleBannerAd result = null;
        try {
            // A missing "type" or "id" throws JSONException, which is swallowed, so the result is
            // null, as it also is for any other type.
            if ("google".equals(adJO.getString("type"))) {
                String id = adJO.getString("id");
                // optInt gives 0 when "valid" is absent or not numeric, and GoogleBannerAd then
                // uses its 120-second default.
                int refreshSeconds = adJO.optInt("valid");
                result = new GoogleBannerAd(AdRegistry.getAppContext(), id, refreshSeconds);
            }
        } catch (JSONException ignore) {
        }
        return result;
    }

    @Override
    public Ad parseAd(JSONObject adJO) {
        GoogleInterstitialAd result = null;
        try {
            // Same rules as parseBanner, without the "valid" field.
            if ("google".equals(adJO.getString("type"))) {
                String id = adJO.getString("id");
                result = new GoogleInterstitialAd(AdRegistry.getAppContext(), id);
            }
        } catch (JSONException ignore) {
        }
        return result;
    }
}
