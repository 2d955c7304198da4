/*
 * Robolectric tests that start MainActivity with ad fill forced on, drive it through idle time, a
 * new game, a screen-off return, a win and hint presses, and check the banner and interstitials.
 * Interstitials and other ads are counted from the analytics event lines logged under the
 * FlurryAgent tag. Whether the banner shows is read from the visibility of the ad container and
 * the status bar. setUp and tearDown reset the static flags, locale and fill switch that would
 * otherwise leak between tests.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.game.GameState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.a.a.state.AtBeginFlag;
import org.a.a.util.LaunchCounter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Banner and interstitials from the ad config, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can restore it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // static switches of the app that outlive an activity: no ad was shown before this test
        AtBeginFlag.setAtBegin(false);
        LaunchCounter.setLaunchCount(0);
        // Undone by the matching call in tearDown.
        RateTest.quietSettings(true);
    }

    @After
    public void tearDown() {
        // Each test turns fill on itself, so it is turned off here whatever the test did.
        AdRequest.setFillForTests(false);
        Locale.setDefault(locale);
        RateTest.quietSettings(false);
    }

    /** Analytics events the app logged (the Flurry stand-in logs them under its tag). */
    static int events(String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            // A prefix match, so an event whose text begins with the interstitial unit text counts
            // once for each log line.
            if (item.msg.startsWith("event: " + prefix)) {
                n++;
            }
        }
        return n;
    }

    /** Interstitials shown: each one shown is logged with its network and unit id. */
    static int interstitials() {
        return events("MOB_INTER_ID:google--YOUR_INTERSTITIAL_AD_UNIT_ID");
    }

    static boolean bannerShowing(MainActivity activity) {
        // Both views must agree: the container visible and the status bar gone at once.
        return activity.findViewById(R.id.adContainer).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.real_bar).getVisibility() == View.GONE;
    }

    /** The banner timer ticks on a timer thread in real seconds. */
    static void waitReal(MainActivity activity, long millis, boolean untilBanner) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // With untilBanner false the loop always waits the full time; with true it stops at the
        // first check that finds the banner.
        while (System.currentTimeMillis() < end && !(untilBanner && bannerShowing(activity))) {
            Thread.sleep(100);
            // Idling each 100 ms runs what the timer thread posted to the main looper, so banner
            // changes show up between checks.
            ShadowLooper.idleMainLooper();
        }
    }

    static void newGame(MainActivity activity) {
        activity.findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The deal dialog opened by the play button gets a second of looper time first; picking
        // the random deal then gets two.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRandom).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    static void screenOffAndBack(ActivityController<MainActivity> controller) {
        // ScreenOffReceiver sets the resume-ad flag on this broadcast, and the restart that
        // follows runs onStart, which reads it.
        controller.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void bannerAfterIdleSecondsAndInterstitialsAtNewGameWinAndReturn() throws Exception {
        AdRequest.setFillForTests(true);
        ActivityController<MainActivity> controller = StartTest.start();
        MainActivity activity = controller.get();
        View board = activity.findViewById(R.id.card_parent);
        // No interstitial before any user action.
        assertEquals(0, interstitials());

        // a tap on the board brings the status bar back; idle seconds later the banner replaces it
        if (bannerShowing(activity)) {
            board.performClick();
        }
        assertFalse(bannerShowing(activity));
        // Waits up to 20 real seconds, returning as soon as the banner shows.
        waitReal(activity, 20000, true);
        assertTrue(bannerShowing(activity));
        ViewGroup container = activity.findViewById(R.id.adContainer);
        assertEquals(1, container.getChildCount());
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The container holds exactly one AdView, and that view holds one loaded child.
        assertEquals(1, banner.getChildCount());
        board.performClick();
        assertFalse(bannerShowing(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.real_bar).getVisibility());

        newGame(activity);
        // Interstitials rise by one at each step: the new game, the return after screen off, then
        // the win.
        assertEquals(1, interstitials());

        screenOffAndBack(controller);
        assertEquals(2, interstitials());

        RateTest.win(activity);
        assertEquals(3, interstitials());
    }

    @Test
    public void blockedAdsShowNoBannerAndNoInterstitial() throws Exception {
        AdRequest.setFillForTests(true);
        // commit writes synchronously, so the flag is in place before the activity starts and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0).edit()
                .putBoolean("adblk", true).commit();
        ActivityController<MainActivity> controller = StartTest.start();
        MainActivity activity = controller.get();
        waitReal(activity, 7000, false);
        assertFalse(bannerShowing(activity));
        activity.findViewById(R.id.card_parent).performClick();
        assertFalse(bannerShowing(activity));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildCount());

        newGame(activity);
        screenOffAndBack(controller);
        RateTest.win(activity);
        assertEquals(0, interstitials());
    }

    @Test
    public void noBannerInRestrictedRegionsSplashAndHintAdsOnlyInFrenchOrGerman() throws Exception {
        AdRequest.setFillForTests(true);
        Locale.setDefault(new Locale("ru", "RU"));
        MainActivity activity = StartTest.start().get();
        waitReal(activity, 7000, false);
        assertFalse(bannerShowing(activity));
        activity.findViewById(R.id.card_parent).performClick();
        assertFalse(bannerShowing(activity));
        assertEquals(0, events("splash ad"));
        newGame(activity);
        // The region blocks the banner and the splash ad, but the new-game interstitial still
        // shows.
        assertEquals(1, interstitials());

        Locale.setDefault(Locale.FRANCE);
        // Starting again in French gives one more interstitial and the first splash ad event.
        activity = StartTest.start().get();
        assertEquals(2, interstitials());
        assertEquals(1, events("splash ad"));
        // a lone king on each pile and nothing to deal: every press finds no hint
        GameState state = activity.getGameState();
        for (int i = 0; i < 10; i++) {
            Card king = new Card(13, 3, 200 + i);
            king.setFaceUp(true);
            state.getTableauPile(i).clear();
            state.getTableauPile(i).add(king);
            // i / 2 clears foundation piles 0 to 4, each twice.
            state.getFoundationPile(i / 2).clear();
        }
        activity.attachGameState(state);
        View hint = activity.findViewById(R.id.btn_hint);
        // presses count once a (real) second
        for (int press = 1; press <= 10; press++) {
            hint.performClick();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(1000);
        }
        // Ten presses with no hint give exactly one hint ad and one more interstitial, 3 in all.
        assertEquals(3, interstitials());
        assertEquals(1, events("hint ad"));
    }
}
