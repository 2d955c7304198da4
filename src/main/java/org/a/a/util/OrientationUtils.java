/*
 * Reports whether the current configuration is portrait; AppContext's context must be set before
 * the call.
 */
package org.a.a.util;

import android.content.res.Configuration;

public class OrientationUtils {

	public static boolean isPortrait() {
		return AppContext.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
