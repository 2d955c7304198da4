package com.ads.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App config: the default JSON the app was built with, and the JSON last fetched from url, which
 * is kept in the SharedPreferences "ad_config" under "json". Values are read from the fetched copy
 * first. A fetch started here is kept for the next launch and also read at once by getValue.
 */
public class AdConfig {
    public static final String PREFS_NAME = "ad_config";
    public static final String KEY_JSON = "json";

    private final JSONObject defaultJson;
    private volatile JSONObject cachedJson;
    private Thread fetchThread;

    public AdConfig(Context context, String defaultJson, String url) {
        JSONObject json = parse(defaultJson);
        this.defaultJson = json != null ? json : new JSONObject();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cachedJson = parse(prefs.getString(KEY_JSON, null));
        fetch(context.getApplicationContext(), url);
    }

    /**
     * Null or malformed text gives null.
     */
    private static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Only an absolute URL is fetched; the fetched text is stored only when it is a JSON object.
     */
    private void fetch(final Context context, String url) {
        final URL address;
        try {
            address = new URL(url);
        } catch (MalformedURLException e) {
            return;
        }
        fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) address.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    String text = out.toString("UTF-8");
                    JSONObject json = parse(text);
                    if (json != null && !Thread.currentThread().isInterrupted()) {
                        cachedJson = json;
                        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                                .putString(KEY_JSON, text).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        fetchThread.start();
    }

    /**
     * The object under key in the default JSON, or an empty object when there is none.
     */
    public JSONObject getDefaultJson(String key) {
        JSONObject json = defaultJson.optJSONObject(key);
        return json != null ? json : new JSONObject();
    }

    /**
     * The object under key in the fetched JSON, or null when nothing was fetched or the key is
     * absent.
     */
    public JSONObject getCachedJson(String key) {
        JSONObject json = cachedJson;
        return json == null ? null : json.optJSONObject(key);
    }

    /**
     * The value under key as text, from the fetched JSON first, then the default; "" when neither
     * has it.
     */
    public String getValue(String key) {
        JSONObject json = cachedJson;
        if (json != null && json.has(key)) {
            return json.optString(key);
        }
        return defaultJson.optString(key);
    }

    /**
     * Package name of the app the update prompt sends the player to.
     */
    public String getApp() {
        return getValue("app");
    }

    /**
     * Stops a fetch still running; what was already fetched stays.
     */
    public void destroy(Context context) {
        if (fetchThread != null) {
            fetchThread.interrupt();
            fetchThread = null;
        }
    }
}
