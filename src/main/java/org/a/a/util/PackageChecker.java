/*
 * Reports whether a package is installed by asking the package manager for its info;
 * NameNotFoundException means it is not installed. AppContext must be set first.
 */
package org.a.a.util;

import android.content.pm.PackageManager;

public class PackageChecker {
	public static boolean isPackageInstalled(String packagename) {
		PackageManager pm = AppContext.getAppContext().getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

}
