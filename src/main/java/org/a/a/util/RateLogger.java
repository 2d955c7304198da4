/*
 * Sends rating events named "[RT-<flag>]" plus a suffix. The first suffix is chosen only when
 * special is true and flag is non-null: logRateType(true, "A") sends "[RT-A]Normal", and
 * logRateType(false, "A") sends "[RT-A]Special". A null flag appears as the text "null".
 */
package org.a.a.util;

public class RateLogger {
    public static void logRatedResult(boolean special, String flag) {
        if (special && flag != null) {
            AnalyticsLogger.logEvent("[RT-" + flag + "]Normal-Rted");
        } else {
            AnalyticsLogger.logEvent("[RT-" + flag + "]Special-Rted");
        }
    }

    public static void logRateType(boolean special, String flag) {
        if (special && flag != null) {
            AnalyticsLogger.logEvent("[RT-" + flag + "]Normal");
        } else {
            AnalyticsLogger.logEvent("[RT-" + flag + "]Special");
        }
    }

    public static void logFeedback(boolean special, String flag) {
        if (special && flag != null) {
            AnalyticsLogger.logEvent("[RT-" + flag + "]Feedback-Click");
        } else {
            AnalyticsLogger.logEvent("[RT-" + flag + "]Feedback-Show");
        }
    }
}
