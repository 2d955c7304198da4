/*
 * Stand-in for the in-app billing client (org.common.lib.billing), which no registry here serves:
 * the result of a billing operation, a Play billing response code and a message.
 */
package org.common.lib.billing;

public class BillingResult {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /** The message ends in "(response: code:description)", e.g. "(response: 7:Item Already Owned)". */
    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ":" + describe(response) + ")";
    }

    private static String describe(int response) {
        switch (response) {
            case RESPONSE_OK:
                return "OK";
            case RESPONSE_BILLING_UNAVAILABLE:
                return "Billing Unavailable";
            case RESPONSE_ITEM_ALREADY_OWNED:
                return "Item Already Owned";
            case RESPONSE_ITEM_NOT_OWNED:
                return "Item not owned";
            default:
                return "Unknown";
        }
    }
}
