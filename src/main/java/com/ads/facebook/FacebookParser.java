/*
 * Turns ad JSON entries whose type is facebook into Facebook banners and interstitials built on
 * the registry's application context. Any other type, or a missing type or id key, yields null, so
 * AdRegistry can try its next parser.
 */
package com.ads.facebook;

import com.ads.manager.AdRegistry;
import com.zendezo.banner.Banner;
import com.zendezo.core.Ad;
import com.zendezo.parser.AdParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookParser implements AdParser {

    @Override
    public Banner parseBanner(JSONObject jo) {
        try {
            final String type = jo.getString("type");
            if (!"facebook".equals(type)) {
                return null;
            }

            final String id = jo.getString("id");
            // A missing valid key gives 0, which makes the banner use its 120-second default.
            int valid = jo.optInt("valid");
            return new FacebookBanner(AdRegistry.getAppContext(), id, valid);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public Ad parseAd(JSONObject jo) {
        try {
            final String type = jo.getString("type");
            if (!"facebook".equals(type)) {
                return null;
            }

            final String id = jo.getString("id");
            return new FacebookInterstitial(AdRegistry.getAppContext(), id);
        } catch (JSONException e) {
            return null;
        }
    }
}
