/*
 * Counts app launches in the settings preferences under "LAUNCH_CNT" and stores the first-launch
 * time under "firstin", the same key names RatePrompt reads. Every method needs AppContext's
 * context to be set first.
 */
package org.a.a.util;

import android.content.SharedPreferences;

public class LaunchCounter {
	public static void recordLaunch() {
		SharedPreferences sp = SettingsPrefs.getPrefs(AppContext.getAppContext());
		SharedPreferences.Editor ed = sp.edit();
		long firstin =  sp.getLong("firstin", 0);
		int curr = sp.getInt("LAUNCH_CNT", 0);
		curr++;
		ed.putInt("LAUNCH_CNT", curr);
		// A stored 0 means there has been no first launch yet, so the timestamp is written only
		// once.
		if (firstin == 0) {
			ed.putLong("firstin", System.currentTimeMillis());
			ed.commit();
		} else {
			ed.commit();
		}
	}

	public static void setLaunchCount(int count) {
		SharedPreferences sp = SettingsPrefs.getPrefs(AppContext.getAppContext());
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("LAUNCH_CNT", count);
		ed.commit();
	}

	public static int getLaunchCount() {
		SharedPreferences sp = SettingsPrefs.getPrefs(AppContext.getAppContext());
		return sp.getInt("LAUNCH_CNT", 0);
	}
}
