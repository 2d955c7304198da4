/*
 * Process-wide on/off marker that AdHelper reads; it is separate from AtBeginFlag even though both
 * store the same text.
 */
package org.a.a.state;

public class SecondAtBeginFlag {

	private static String flag = "";

	public static void setSecondAtBegin(boolean ab) {
		if (ab) {
			flag = "atBegin";
		} else {
			flag = "";
		}
	}

	public static boolean isSecondAtBegin() {
		return flag.equals("atBegin");
	}

}
