/*
 * Opens the store from the new game dialog that the play button shows, clicks its buy buttons and
 * reads the message dialog each buy brings up, then checks the magic stick count and the "adblk"
 * flag. An unpaid billing answer must leave both unchanged. A paid answer adds sticks, and after
 * the bigger pack it sets the flag. With no active network, even a paid answer fails. The paid
 * answer is switched by a static call, so tearDown clears it after each test.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.game.GameSettings;

import org.common.lib.billing.BillingHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The store dialog's buys go through the billing client, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Before
    public void setUp() {
        RateTest.quietSettings(true);
    }

    @After
    public void tearDown() {
        // Cleared even when the test never set it, so a paid answer cannot carry over into the
        // next test.
        BillingHelper.setPaidForTests(false);
        RateTest.quietSettings(false);
    }

    static void idle() {
        // Runs main looper work that is due within one second of simulated time, so a dialog
        // posted by a click is showing before the next lookup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Play button, then the store entry of the new game dialog. */
    static Dialog openStore(MainActivity activity) {
        activity.findViewById(R.id.btn_play).performClick();
        idle();
        // The latest dialog here is the new game dialog. Its store entry opens the store, which
        // becomes the latest dialog after idling.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvStore).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a buy button; returns the message the app shows and closes it. */
    static String buy(Dialog store, int id) {
        store.findViewById(id).performClick();
        idle();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        String text = ((TextView) message.findViewById(R.id.tvMsg)).getText().toString();
        // Closing the message before the next buy means each call reads only the message its own
        // click produced.
        message.findViewById(R.id.tvOk).performClick();
        return text;
    }

    static int coins() {
        return GameSettings.getInstance(null, false).getMagicStickNum();
    }

    static boolean adsBlocked() {
        // A missing key reads as false, which is the state before any buy that removes ads.
        return RateTest.prefs().getBoolean("adblk", false);
    }

    @Test
    public void everyBuyAnswersUnpaid() {
        MainActivity activity = StartTest.start().get();
        int coins = coins();
        Dialog store = openStore(activity);
        assertEquals("Store", ((TextView) store.findViewById(R.id.title)).getText().toString());
        for (int id : new int[]{R.id.ivRmAds, R.id.tvTie1, R.id.tvTie3, R.id.tvTie5, R.id.tvTie10}) {
            assertEquals("Error: The purchase failed. Please try again.", buy(store, id));
            assertTrue(store.isShowing());
        }
        assertEquals(coins, coins());
        assertFalse(adsBlocked());
    }

    @Test
    public void aPaidAnswerAddsTheCoinsAndBlocksAdsForTheBiggerPacks() {
        BillingHelper.setPaidForTests(true);
        MainActivity activity = StartTest.start().get();
        int coins = coins();
        Dialog store = openStore(activity);
        assertEquals("Purchase complete! Magic sticks: 10", buy(store, R.id.tvTie1));
        assertEquals(coins + 10, coins());
        assertFalse(adsBlocked());
        // The 30 pack brings the total to coins + 10 + 30 = coins + 40, and it is the first buy
        // that sets the flag.
        assertEquals("Purchase complete! Magic sticks: 30", buy(store, R.id.tvTie3));
        assertEquals(coins + 40, coins());
        assertTrue(adsBlocked());
        assertEquals("Ads are removed. Restart the app to finish.", buy(store, R.id.ivRmAds));
        assertEquals("Ads are already removed.", buy(store, R.id.ivRmAds));
        // Dismissed so that opening the store again makes a fresh store dialog the latest one.
        store.dismiss();
        // the store opened again has no remove-ads entry
        assertEquals(android.view.View.GONE, openStore(activity).findViewById(R.id.ivRmAds).getVisibility());
    }

    @Test
    public void offlineTheBillingClientIsNeverReady() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline for the app's start. Even with the paid
        // answer set next, the buy fails and no sticks are added.
        shadowOf(cm).setActiveNetworkInfo(null);
        BillingHelper.setPaidForTests(true);
        MainActivity activity = StartTest.start().get();
        int coins = coins();
        assertEquals("Error: Google Play error. Please try again.", buy(openStore(activity), R.id.tvTie1));
        assertEquals(coins, coins());
    }
}
