/*
 * Sends named events to the Flurry analytics agent; logEvent and logEventSimple forward the same
 * way, and logOrientation sends "Port" or "Land" based on the current configuration.
 */
package org.a.a.util;

import com.flurry.android.FlurryAgent;

public class AnalyticsLogger {


	public static void logOrientation() {
		String orientation;
		if (OrientationUtils.isPortrait()) {
			orientation = "Port";
		} else {
			orientation = "Land";
		}
		logEvent(orientation);
	}

	public static void logEvent(String eventId) {
		FlurryAgent.logEvent(eventId); 

	}

	public static void logEventSimple(String eventId) {
		FlurryAgent.logEvent(eventId);
	}
}
