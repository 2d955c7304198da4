/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves, under the short
 * names the app imports: c is the error a failed load reports.
 */
package com.facebook.ads;

public class c {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public c(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
