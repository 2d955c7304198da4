/*
 * Stand-in for the in-app billing client (org.common.lib.billing), which no registry here serves.
 * It answers UNPAID: setup succeeds, an inventory query finds nothing owned, and every purchase
 * flow ends at once with a failed result (response 3, billing unavailable) and no purchase.
 * Nothing is checked against the public key, and no key is made.
 * Only a test's own call to setPaidForTests(true) makes it answer paid: then a purchase flow ends
 * with a purchase of the sku carrying the caller's payload, held as owned (a second purchase of an
 * owned sku fails with response 7, item already owned) until consumed.
 * Setup, query and consume results arrive on the main thread, after the call returns.
 */
package org.common.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    private static final String ITEM_TYPE_INAPP = "inapp";

    private static boolean paidForTests;
    /** Items bought and not yet consumed; only ever filled in paid mode. */
    private static final List<Purchase> owned = new ArrayList<Purchase>();

    public interface SetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: true makes purchases succeed; false (the default) answers unpaid and forgets
     * what was bought.
     */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
        if (!paid) {
            owned.clear();
        }
    }

    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                setupDone = true;
                listener.onIabSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String developerPayload) {
        checkSetupDone();
        if (!paidForTests) {
            listener.onIabPurchaseFinished(new BillingResult(BillingResult.RESPONSE_BILLING_UNAVAILABLE,
                    "Unable to buy item"), null);
            return;
        }
        Purchase ownedPurchase = findOwned(sku);
        if (ownedPurchase != null) {
            listener.onIabPurchaseFinished(new BillingResult(BillingResult.RESPONSE_ITEM_ALREADY_OWNED,
                    "Unable to buy item"), ownedPurchase);
            return;
        }
        Purchase purchase = new Purchase(ITEM_TYPE_INAPP, sku, developerPayload);
        owned.add(purchase);
        listener.onIabPurchaseFinished(new BillingResult(BillingResult.RESPONSE_OK, "Success"), purchase);
    }

    /**
     * Every purchase flow of the stand-in ends inside launchPurchaseFlow, so no activity result is
     * ever its own: always false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) {
        checkSetupDone();
        final Inventory inventory = new Inventory(owned);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK,
                            "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        checkSetupDone();
        final boolean consumed = owned.remove(purchase);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                if (consumed) {
                    listener.onConsumeFinished(purchase, new BillingResult(BillingResult.RESPONSE_OK,
                            "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new BillingResult(BillingResult.RESPONSE_ITEM_NOT_OWNED,
                            "Error consuming sku " + purchase.getSku()));
                }
            }
        });
    }

    /** Ends the helper: pending results are dropped and later calls throw. */
    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    private static Purchase findOwned(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone() {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
    }
}
