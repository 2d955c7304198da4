/*
 * Process-wide on/off marker string; AdHelper logs an extra hint event while it is set.
 */
package org.a.a.state;

public class HintFlag {

	private static String hintFlag = "";

	public static void setHint(boolean ab) {
		if (ab) {
			hintFlag = "Hint";
		} else {
			hintFlag = "";
		}
	}

	public static boolean isHint() {
		return hintFlag.equals("Hint");
	}

}
