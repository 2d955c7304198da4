/*
 * Holds the process-wide application context and a cached debuggable flag that other utilities
 * read. setAppContext must run before any helper that calls getAppContext, and isDebuggable
 * reports false until initDebuggable has run.
 */
package org.a.a.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppContext {

    static Context appContext;
    private static Boolean sDebuggable = null;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        AppContext.appContext = appContext;
    }


    public static void initDebuggable(Context context) {
        if (sDebuggable == null) {
            // Evaluated only once: later calls keep the first result, even when they pass a
            // different context.
            sDebuggable = context.getApplicationContext() != null
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static boolean isDebuggable() {
        if (sDebuggable == null) {
            return false;
        } else {
            return sDebuggable;
        }
    }
}
