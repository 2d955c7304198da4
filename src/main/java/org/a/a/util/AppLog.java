/*
 * Writes debug messages to the Android log under fixed per-area tags. Most methods log regardless
 * of build type, and all output goes through log, which handles a null message.
 */
package org.a.a.util;

import android.util.Log;

public class AppLog {

	public static void logAnim(String str) {
		if (AppContext.isDebuggable()) {
		}
		log("anim--", str);
	}

	private static void log(String tag, String str) {
		if (str == null) {
			// A null message is replaced by a fixed marker text instead of being passed to Log.d.
			Log.d(tag, "$$   a str is null !!");
		} else {
			Log.d(tag, str);
		}

	}

	public static void logModule(String str) {
		if (AppContext.isDebuggable()) {
			// Module messages are the only ones gated on isDebuggable, so they stay silent until
			// AppContext.initDebuggable has run on a debuggable build.
			log("module--", str);
		}
	}

	public static void logSilent(String str) {
		if (AppContext.isDebuggable()) {
		}
	}

	public static void logDs(String str) {
		if (AppContext.isDebuggable()) {
		}
		log("ds--", str);
	}

	public static void logBd(String str) {
		log("bd--", str);
		if (AppContext.isDebuggable()) {
		}
	}

	public static void logPurchase(String str) {
		if (AppContext.isDebuggable()) {
		}
		log("purchase--", str);
	}

	public static void logMagic(String str) {
		if (AppContext.isDebuggable()) {
		}
		log("magic--", str);
	}

	public static void logDevAlpha(String str) {
		if (AppContext.isDebuggable()) {
		}
		log("devalpha--", str);
	}

	public static void logDevBeta(String str) {
		if (AppContext.isDebuggable()) {
		}
		log("devbeta--", str);
	}

	public static void logDevGamma(String str) {
		if (AppContext.isDebuggable()) {
		}
		log("devgamma--", str);
	}

	public static void logDevDelta(String str) {
		if (AppContext.isDebuggable()) {
		}
		log("devdelta--", str);

	}

}
