/*
 * Process-wide on/off flag kept as a marker string, empty when off.
 */
package org.a.a.state;

public class OcFlag {

	private static String flag = "";

	public static void setOc(boolean ab) {
		if (ab) {
			flag = "oc";
		} else {
			flag = "";
		}
	}

	public static boolean isOc() {
		return flag.equals("oc");
	}

}
