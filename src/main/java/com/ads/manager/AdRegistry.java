/*
 * Static registry that turns ad keys into Banner and Ad objects. init stores the application
 * context, the config, a copy of the parsers, and the default and cached ad JSON from the config.
 * Each lookup after that first tries the cached entry for the key, then falls back to the default
 * entry. It asks each parser in order until one returns non-null. All public methods synchronize
 * on the class, and the lookups and getAppContext fail in checkInitialized if called before init.
 */
package com.ads.manager;

import android.content.Context;

import com.ads.config.AdConfig;
import com.zendezo.banner.Banner;
import com.zendezo.core.Ad;
import com.zendezo.parser.AdParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdRegistry {

    private static final String TAG = AdRegistry.class.getSimpleName();

    private static List<AdParser> parsers;
    private static Context appContext;
    private static AdConfig adConfig;
    private static JSONObject cachedAds;
    private static JSONObject ads;
    public static ArrayList<String> placementIds;

    private AdRegistry() {
    }

    public static synchronized Context getAppContext() {
        checkInitialized();
        return appContext;
    }

    /**
     * If the cached entry exists but no parser accepts it, the exception is swallowed and the
     * default entry is parsed instead. Only a key missing from the defaults, or a default entry no
     * parser accepts, throws IllegalArgumentException.
     */
    public static synchronized Banner getBanner(String key) {
        checkInitialized();
        JSONObject adJson = findCachedAd(key);
        if (adJson != null) {
            try {
                return getBanner(adJson);
            } catch (Exception e) {
                // fall back to the default entry
            }
        }

        adJson = findAd(key);
        if (adJson == null) {
            throw new IllegalArgumentException("Illegal key: " + key);
        }
        return getBanner(adJson);
    }

    public static synchronized Banner getBanner(JSONObject adJson) {
        checkInitialized();
        // Parser order decides which one wins when several could accept the same JSON; the first
        // non-null result is returned.
        for (AdParser parser : parsers) {
            Banner b = parser.parseBanner(adJson);
            if (b != null) {
                return b;
            }
        }
        throw new IllegalArgumentException("Illegal json format: " + adJson);
    }

    public static synchronized void init(Context appContext, AdConfig adConfig, List<AdParser> parsers) {
        AdRegistry.appContext = appContext.getApplicationContext();
        AdRegistry.adConfig = adConfig;
        // A null or empty list becomes an empty list, so every later parse throws
        // IllegalArgumentException. Otherwise the list is copied, so later changes to the caller's
        // list do not reach the registry.
        AdRegistry.parsers = parsers == null || parsers.isEmpty() ? Collections.<AdParser>emptyList() : new ArrayList<AdParser>(parsers);
        ads = adConfig.getDefaultJson("ad");
        cachedAds = adConfig.getCachedJson("ad");
        placementIds = new ArrayList<>();
    }

    public static synchronized Ad getInterstitial(String key) {
        checkInitialized();
        JSONObject adJson = findCachedAd(key);
        if (adJson != null) {
            try {
                return getInterstitial(adJson);
            } catch (Exception e) {
                // fall back to the default entry
            }
        }

        adJson = findAd(key);
        if (adJson == null) {
            throw new IllegalArgumentException("Illegal key: " + key);
        }
        return getInterstitial(adJson);
    }

    public static synchronized Ad getInterstitial(JSONObject adJson) {
        checkInitialized();
        for (AdParser parser : parsers) {
            Ad a = parser.parseAd(adJson);
            if (a != null) {
                return a;
            }
        }
        throw new IllegalArgumentException("Illegal json format: " + adJson);
    }

    private static void checkInitialized() {
        // appContext serves as the marker that init has run.
        if (appContext == null) {
            throw new NullPointerException("AdManager must init first");
        }
    }

    private static JSONObject findCachedAd(final String key) {
        // A missing cached config is treated the same as a key absent from it.
        if (cachedAds == null) {
            return null;
        }
        try {
            return cachedAds.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject findAd(final String key) {
        try {
            return ads.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }
}
