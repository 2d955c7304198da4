/*
 * Stand-in for the Google Mobile Ads SDK, whose real ads come through Google Play services, which
 * this host lacks: the ad request. There is no ad server here, so a load through it ends in
 * ERROR_CODE_NO_FILL, unless a test has called setFillForTests(true).
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean fillForTests;

    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<String>(builder.testDevices);
    }

    /**
     * For tests only: true makes later loads of AdView and InterstitialAd succeed with an empty
     * stand-in ad; false (the default) makes them fail with no fill.
     */
    public static void setFillForTests(boolean fill) {
        fillForTests = fill;
    }

    static boolean fills() {
        return fillForTests;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<String>();

        /** Adds a test device id. */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
