/*
 * Application subclass that, at process start, keeps the application context in a static field,
 * starts FlurryAgent analytics with logging and a listener, and passes the same context to
 * AppContext before initialising its debuggable flag.
 */
package com.beltenex.solitaire.game;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import org.a.a.util.AppContext;

public class App extends Application {
    private static Context appContext;
    FlurryAgentListener flurryListener = new FlurryAgentListener() {
        @Override
        public void onSessionStarted() {
        }
    };

    public static Context getContext() {
        return appContext;
    }

    private void startFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withListener(flurryListener)
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        appContext = this.getApplicationContext();
        startFlurry();
        AppContext.setAppContext(appContext);

        // GameSettings.load picks its magicStickNum default from AppContext.isDebuggable, which
        // this call prepares.
        AppContext.initDebuggable(this);
    }
}
