package org.common.core.state;

/**
 * Set when the screen goes off, so the next return to the game shows an ad; starts off until set.
 */
public class ResumeAdFlag {

	private static boolean pending = false;

	public static void setPending(boolean p) {
		pending = p;
	}

	public static boolean isPending() {
		return pending;
	}

}
