/*
 * Process-wide on/off marker; AdHelper logs an extra splash event while it is set.
 */
package org.a.a.state;

public class SplashFlag {

	private static String flag = "";

	public static void setSplash(boolean ab) {
		if (ab) {
			flag = "Splash";
		} else {
			flag = "";
		}
	}

	public static boolean isSplash() {
		return flag.equals("Splash");
	}

}
