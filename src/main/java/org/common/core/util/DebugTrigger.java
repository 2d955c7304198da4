package org.common.core.util;

import org.a.a.util.AppLog;
import org.a.a.util.LaunchCounter;

/**
 * Hooks for the hidden test buttons. trigger(n) stores n as the launch count, so the prompts tied
 * to launch counts (the rate button, the recommendation) can be reached without relaunching n
 * times; onSplashDone logs the count once the splash is over, in debuggable builds.
 */
public class DebugTrigger {

    public static void trigger(int launchCount) {
        LaunchCounter.setLaunchCount(launchCount);
        AppLog.logModule("launch count set to " + launchCount);
    }

    public static void onSplashDone() {
        AppLog.logModule("launch count: " + LaunchCounter.getLaunchCount());
    }
}
