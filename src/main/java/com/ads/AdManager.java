/*
 * Process-wide entry point for the ad setup. init builds an AdConfig from the app context, app
 * code and URL, and hands it with the parsers to AdRegistry. It must run before destroy or
 * getConfig return anything usable. The enabled flag is only stored and read here.
 */
package com.ads;

import android.content.Context;

import com.ads.config.AdConfig;
import com.ads.manager.AdRegistry;
import com.zendezo.parser.AdParser;

import java.util.List;

public class AdManager {

    boolean enabled;
    private static AdManager instance;
    private AdConfig config;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void destroy(Context context) {
        config.destroy(context);
    }

    public void init(Context app, String url, String appCode, List<AdParser> parsers) {
        config = new AdConfig(app, appCode, url);
        AdRegistry.init(app, config, parsers);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AdConfig getConfig() {
        return config;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
