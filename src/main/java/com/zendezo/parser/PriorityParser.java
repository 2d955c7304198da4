/*
 * Builds PriorityBanner and PriorityAd composites from JSON entries whose "type" is "priority".
 * Each element of the "ad" array is resolved through AdRegistry, and array order becomes priority
 * order.
 */
package com.zendezo.parser;

import com.ads.manager.AdRegistry;
import com.zendezo.banner.Banner;
import com.zendezo.banner.PriorityBanner;
import com.zendezo.core.Ad;
import com.zendezo.core.PriorityAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriorityParser implements AdParser {
    @Override
    public Banner parseBanner(JSONObject adJO) {
        PriorityBanner result = null;
        try {
            // Any JSONException, such as a missing "ad" array or an element that is not an object,
            // discards the whole composite and returns null; any other type also returns null.
            if ("priority".equals(adJO.getString("type"))) {
                JSONArray priorityJA = adJO.getJSONArray("ad");
                List<Banner> banners = new ArrayList<>(priorityJA.length());
                for (int i = 0; i < priorityJA.length(); i++) {
                    // Whatever AdRegistry.getBanner returns is added as it is, in array order,
                    // with index 0 the highest priority.
                    banners.add(AdRegistry.getBanner(priorityJA.getJSONObject(i)));
                }
                result = new PriorityBanner(banners);
            }
        } catch (JSONException ignore) {
        }
        return result;
    }

    @Override
    public Ad parseAd(JSONObject adJO) {
        PriorityAd result = null;
        try {
            if ("priority".equals(adJO.getString("type"))) {
                JSONArray priorityJA = adJO.getJSONArray("ad");
                List<Ad> ads = new ArrayList<>(priorityJA.length());
                for (int i = 0; i < priorityJA.length(); i++) {
                    // Elements resolve through AdRegistry.getInterstitial; their order is the
                    // order in which PriorityAd.show tries them.
                    ads.add(AdRegistry.getInterstitial(priorityJA.getJSONObject(i)));
                }
                result = new PriorityAd(ads);
            }
        } catch (JSONException ignore) {
        }
        return result;
    }

}
