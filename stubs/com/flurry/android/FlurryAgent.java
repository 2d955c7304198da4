/*
 * Stand-in for the Flurry analytics SDK, which no registry here serves. There is no analytics
 * server: events and sessions go to the Android log (tag "FlurryAgent") when the builder enabled
 * logging, and the listener hears when a session starts.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled;
    private static FlurryAgentListener listener;
    private static String apiKey;
    private static int sessionContexts;

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        if (logEnabled) {
            Log.i(TAG, "event: " + eventId);
        }
    }

    /** Starts the session with the first context; the later ones join it. */
    public static void onStartSession(Context context) {
        sessionContexts++;
        if (sessionContexts == 1) {
            if (logEnabled) {
                Log.i(TAG, "session started, api key " + apiKey);
            }
            if (listener != null) {
                listener.onSessionStarted();
            }
        }
    }

    /** Ends the session when the last context that started it leaves. */
    public static void onEndSession(Context context) {
        if (sessionContexts > 0) {
            sessionContexts--;
            if (sessionContexts == 0 && logEnabled) {
                Log.i(TAG, "session ended");
            }
        }
    }

    public static class Builder {
        private boolean logEnabled;
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.listener = listener;
            FlurryAgent.apiKey = apiKey;
        }
    }
}
