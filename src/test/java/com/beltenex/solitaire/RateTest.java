/*
 * Covers the two rating prompts through Robolectric: the rate button on the board, shown by launch
 * count, and the three-button rate dialog that follows a win, shown by the stored win total. win
 * rigs a one-tap win on a live activity. newGame clears dialogs and deals a fresh random game
 * between wins. seedWins writes the preference counters before the activity starts so that it
 * reads them at launch. setUp and tearDown switch the shared settings to quiet and back, and
 * tearDown also restores the locale and zone, since settings, locale and zone all outlive a test.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.game.GameSettings;
import com.beltenex.solitaire.game.GameState;
import com.beltenex.solitaire.view.ThreeButtonDialog;

import org.a.a.util.LaunchCounter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The rate button on the board at the launch counts, the rate dialog after a win at the win counts. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {
    /**
     * Each intent check appends the expected package id to this store page prefix.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    /**
     * Captured per test instance, before any test changes it, so that tearDown can restore it.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    static SharedPreferences prefs() {
        // Opens the same preferences file the app uses, so values written here are the ones
        // MainActivity reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0);
    }

    /**
     * The settings (they outlive an activity): no auto hint, which starts after 15 real seconds,
     * and no victory animation, so a win goes straight on to the rate dialog or ad.
     */
    static void quietSettings(boolean quiet) {
        GameSettings settings = GameSettings.getInstance(prefs(), false);
        settings.setAutoHint(!quiet);
        settings.setVictoryAnim(!quiet);
    }

    @Before
    public void setUp() {
        quietSettings(true);
    }

    @After
    public void tearDown() {
        // Turns auto hint and the victory animation back on, so that later tests find them
        // enabled.
        quietSettings(false);
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static Intent nextStarted() {
        // Takes the next activity start recorded by Robolectric, or null when none is left, so
        // each intent is seen only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Seven runs done, K..2 of one suit on pile 0 and its ace on pile 1: a tap on the ace wins. */
    static void win(MainActivity activity) {
        GameState state = activity.getGameState();
        for (int i = 0; i < 10; i++) {
            state.getTableauPile(i).clear();
        }
        for (int i = 0; i < 5; i++) {
            state.getFoundationPile(i).clear();
        }
        // Ids run from 0 to 103 across the eight runs, so every card is distinct.
        int id = 0;
        for (int i = 0; i < 8; i++) {
            state.getWastePile(i).clear();
            // Each run goes from king down to ace; in the eighth run the ace is kept apart so that
            // a tap moves it onto the 2.
            for (int rank = 13; rank >= 1; rank--) {
                Card card = new Card(rank, 3, id++);
                card.setFaceUp(true);
                if (i < 7) {
                    state.getWastePile(i).add(card);
                } else {
                    state.getTableauPile(rank == 1 ? 1 : 0).add(card);
                }
            }
        }
        // Attaching the rebuilt state again makes the board create views for the new cards, and
        // the idle lets them lay out before the ace's view is looked up.
        activity.attachGameState(state);
        idle(1000);
        View ace = activity.getCardView(state.getTableauPile(1).get(0));
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point make a tap; the loop then idles in 100 ms
        // steps, for at most 5 s, until the game is won.
        ace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ace.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 50 && !state.isWon(); i++) {
            idle(100);
        }
        assertTrue(state.isWon());
        // the rate dialog or an ad comes 0.5 s after the win, the victory dialog 1.5 s (4.5 s after a rate dialog)
        idle(1000);
    }

    /** The rate dialog showing, or null. */
    static Dialog rateDialog() {
        // Dismissed dialogs stay in the shown list, so a ThreeButtonDialog counts only while it is
        // still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ThreeButtonDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    static void newGame(MainActivity activity) {
        // Dismissing every dialog first keeps the play button reachable and stops rateDialog from
        // finding one left over from the last win.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        activity.findViewById(R.id.btn_play).performClick();
        idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRandom).performClick();
        idle(2000);
    }

    @Test
    public void rateButtonShowsAtTheLaunchCountsAndOpensTheOtherAppsPage() throws Exception {
        // A count of 3 becomes 4 at launch, which hides the button; the next launch makes it 5,
        // which shows it.
        LaunchCounter.setLaunchCount(3);
        ActivityController<MainActivity> controller = StartTest.start();
        idle(3000);
        assertEquals(4, LaunchCounter.getLaunchCount());
        assertEquals(View.GONE, controller.get().findViewById(R.id.llRec).getVisibility());
        controller.pause().stop().destroy();

        MainActivity activity = StartTest.start().get();
        idle(3000);
        assertEquals(5, LaunchCounter.getLaunchCount());
        View rate = activity.findViewById(R.id.llRec);
        assertEquals(View.VISIBLE, rate.getVisibility());
        activity.findViewById(R.id.ivRec).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_PAGE + "blue.panda.studios.piano.gametiles", intent.getDataString());
        // rated: the clock's next tick (a real second) takes the button away
        for (int i = 0; i < 50 && rate.getVisibility() == View.VISIBLE; i++) {
            // The tick runs on wall time, so real sleeps are needed, and each idle(0) runs what
            // the tick posted; the loop waits 5 s at most.
            Thread.sleep(100);
            idle(0);
        }
        assertEquals(View.GONE, rate.getVisibility());
    }

    /** Win counts 7 and 8 reached with the launch count and first launch time the later counts need. */
    static SharedPreferences seedWins(int wins) {
        // The values are committed synchronously before StartTest.start, so the new activity reads
        // them: LAUNCH_CNT is 2 and firstin is two hours back (2 × 3600000 ms).
        LaunchCounter.setLaunchCount(0);
        SharedPreferences prefs = prefs();
        prefs.edit().putInt("KEY_WIN_TOTAL", wins).putInt("LAUNCH_CNT", 2)
                .putLong("firstin", System.currentTimeMillis() - 2 * 3600000L).commit();
        return prefs;
    }

    @Test
    public void rateDialogAfterTheFifthWinWithFeedbackThenNoMore() {
        SharedPreferences prefs = seedWins(4);
        MainActivity activity = StartTest.start().get();
        win(activity);
        // The seeded 4 plus this win makes 5, the count that brings the dialog with its first
        // message.
        assertEquals(5, prefs.getInt("KEY_WIN_TOTAL", 0));
        Dialog dialog = rateDialog();
        assertEquals("Rate Spider Solitaire", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.msg).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.msgTwo).getVisibility());

        // The neutral button closes the dialog and starts an email intent.
        dialog.findViewById(R.id.neuButton).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:feedback@mail.example", intent.getDataString());

        // answered: not asked again at the next count
        newGame(activity);
        // Set to 7 so that the next win makes 8; the dialog was already answered, so it does not
        // come.
        prefs.edit().putInt("KEY_WIN_TOTAL", 7).commit();
        win(activity);
        assertNull(rateDialog());
    }

    @Test
    public void unsatisfiedDialogOnlyAtTheCountsCancelThenRateRemovesAds() {
        // outside the US time zones the later counts ask the unsatisfied question
        Locale.setDefault(Locale.GERMANY);
        // tearDown restores both the locale and the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        SharedPreferences prefs = seedWins(6);
        MainActivity activity = StartTest.start().get();
        // The seeded 6 plus one win makes 7, which brings no dialog.
        win(activity);
        assertNull(rateDialog());

        newGame(activity);
        // The eighth win asks the unsatisfied question, with the neutral button hidden.
        win(activity);
        Dialog dialog = rateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.msg).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.msgTwo).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.neuButton).getVisibility());
        // The negative button closes the dialog without starting anything or setting the adblk
        // flag.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
        assertFalse(prefs.getBoolean("adblk", false));

        newGame(activity);
        // The next win makes 16; rating at that point opens the app's own store page and sets
        // adblk.
        prefs.edit().putInt("KEY_WIN_TOTAL", 15).commit();
        win(activity);
        dialog = rateDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_PAGE + "com.beltenex.solitaire", intent.getDataString());
        assertTrue(prefs.getBoolean("adblk", false));
    }
}
