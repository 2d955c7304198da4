/*
 * Process-wide on/off flag kept as a marker string; the setter writes or clears it, and the getter
 * compares it.
 */
package org.a.a.state;

public class AfterAnimLogicFlag {

	private static String flag = "";

	public static void setAfterAnimLogic(boolean ab) {
		if (ab) {
			flag = "AfterAnimLogic";
		} else {
			flag = "";
		}
	}

	public static boolean isAfterAnimLogic() {
		return flag.equals("AfterAnimLogic");
	}

}
