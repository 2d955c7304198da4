package com.beltenex.solitaire.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.a.a.util.AppContext;

public class NetworkUtils {
    /**
     * True while the active network is connected. The app context must already be set.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
