/*
 * Stand-in for the in-app billing client (org.common.lib.billing), which no registry here serves:
 * a purchase. The stand-in makes one only after a test has called BillingHelper.setPaidForTests.
 */
package org.common.lib.billing;

public class Purchase {
    private final String itemType;
    private final String sku;
    private final String developerPayload;

    Purchase(String itemType, String sku, String developerPayload) {
        this.itemType = itemType;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "): sku " + sku;
    }
}
