/*
 * Lazily opens the private "user_setting" preferences once and returns that instance afterwards;
 * later contexts and later changes to prefsName have no effect.
 */
package org.a.a.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

	static SharedPreferences sp;

	 public static String prefsName = "user_setting";

	 public static SharedPreferences getPrefs(Context context) {
	        if (sp == null) {
	            sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	        }
	        return sp;
	    }
}
