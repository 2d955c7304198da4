/*
 * Reports the app version as a fixed string.
 */
package com.beltenex.solitaire.util;

public class VersionInfo {
    public static String getVersion() {
        return "3.6";
    }
}
