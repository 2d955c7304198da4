/*
 * Stand-in for the in-app billing client (org.common.lib.billing), which no registry here serves:
 * the items a query found owned. Unpaid, as the stand-in answers unless a test says otherwise, it
 * holds nothing.
 */
package org.common.lib.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<Purchase>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }

    /** The skus owned of the given item type ("inapp" or "subs"). */
    public List<String> getOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<String>();
        for (Purchase purchase : purchases) {
            if (purchase.getItemType().equals(itemType)) {
                skus.add(purchase.getSku());
            }
        }
        return skus;
    }
}
