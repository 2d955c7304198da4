/*
 * Process-wide on/off marker string that AdHelper sets when it logs an interstitial outside the
 * second-start state.
 */
package org.a.a.state;

public class AtBeginFlag {

	private static String atBeginFlag = "";

	public static void setAtBegin(boolean ab) {
		if (ab) {
			atBeginFlag = "atBegin";
		} else {
			atBeginFlag = "";
		}
	}

	public static boolean isAtBegin() {
		return atBeginFlag.equals("atBegin");
	}

}
