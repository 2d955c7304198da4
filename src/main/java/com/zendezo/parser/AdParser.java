/*
 * Turns one JSON ad entry into a Banner or an Ad.
 */
package com.zendezo.parser;

import com.zendezo.banner.Banner;
import com.zendezo.core.Ad;

import org.json.JSONObject;

public interface AdParser {
    Banner parseBanner(JSONObject adJO);

    Ad parseAd(JSONObject adJO);

}
