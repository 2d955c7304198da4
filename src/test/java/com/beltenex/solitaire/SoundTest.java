/*
 * Checks sounds through a SoundPool shadow that records the pool which last loaded a sound. With
 * sound on by default, the test checks the start shuffle, then makes a move that fails and a deal.
 * It then turns sound off through settings, repeats those moves and starts a new game with nothing
 * played, and turns sound back on. Taps are sent as real down and up touch events, and new games
 * go through the play button and its random option.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.game.GameState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Shuffle, move, click and error sounds from res/raw through the SoundPool, only while sound is on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.LastSoundPool.class)
public class SoundTest {
    /** Robolectric's SoundPool shadow, remembering the pool that loaded sounds last. */
    @Implements(SoundPool.class)
    public static class LastSoundPool extends ShadowSoundPool {
        /**
         * Static, so it outlives an activity; each load overwrites it, and the test reads it right
         * after start, once the app's pool has loaded its sounds.
         */
        static LastSoundPool last;

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            // Recorded before delegating, so the returned id still comes from Robolectric's own
            // load.
            last = this;
            return super.load(context, resId, priority);
        }
    }

    /**
     * Reused so settings left by another test cannot change whether sound starts on.
     */
    @Rule
    public final SettingsDialogTest.CleanSlate cleanSlate = new SettingsDialogTest.CleanSlate();

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A point 5 pixels inside the view's top-left from getLeft and getTop, i.e. in parent
        // coordinates; the up follows 50 ms after the down at the same point.
        float x = view.getLeft() + 5;
        float y = view.getTop() + 5;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Two seconds let the work and animations posted by the tap run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** Taps a top card that can go nowhere (a King, with no pile empty), then the deal piles. */
    static void tapKingAndDeal(MainActivity activity) {
        GameState state = activity.getGameState();
        List<Card> pile = state.getTableauPile(2);
        Card top = pile.get(pile.size() - 1);
        // Forces the top card of pile 2 to a King, which after a fresh deal has nowhere to go, so
        // the error sound plays.
        top.setRank(13);
        tap(activity.getCardView(top));
        // getTargetPile picks the deal pile; the view of its top card receives the tap.
        List<Card> stock = state.getFoundationPile(state.getTargetPile());
        tap(activity.getCardView(stock.get(stock.size() - 1)));
    }

    static void newRandomGame(MainActivity activity) {
        activity.findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SettingsDialogTest.click(ShadowDialog.getLatestDialog(), R.id.tvRandom);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void soundsPlayOnlyWhileSoundIsOn() {
        MainActivity activity = SettingsDialogTest.startWithoutAutoHint().get();
        LastSoundPool pool = LastSoundPool.last;
        // The deal at start already played shuffle; clearPlayed empties the record so each later
        // check sees only new plays.
        assertTrue(pool.wasResourcePlayed(R.raw.shuffle));
        pool.clearPlayed();
        tapKingAndDeal(activity);
        assertTrue(pool.wasResourcePlayed(R.raw.error));
        assertTrue(pool.wasResourcePlayed(R.raw.flip_card_5));

        pool.clearPlayed();
        // Sound off, then close settings; after this, moves and the new game play nothing,
        // click_quick included.
        SettingsDialogTest.click(SettingsDialogTest.openSettings(activity), R.id.dialog_sound_switch);
        SettingsDialogTest.click(ShadowDialog.getLatestDialog(), R.id.negativeButton);
        tapKingAndDeal(activity);
        newRandomGame(activity);
        assertFalse(pool.wasResourcePlayed(R.raw.error) || pool.wasResourcePlayed(R.raw.flip_card_5)
                || pool.wasResourcePlayed(R.raw.shuffle) || pool.wasResourcePlayed(R.raw.click_quick));

        SettingsDialogTest.click(SettingsDialogTest.openSettings(activity), R.id.dialog_sound_switch);
        SettingsDialogTest.click(ShadowDialog.getLatestDialog(), R.id.negativeButton);
        // With sound back on, the clicks that closed settings play click_quick.
        assertTrue(pool.wasResourcePlayed(R.raw.click_quick));
        newRandomGame(activity);
        assertTrue(pool.wasResourcePlayed(R.raw.shuffle));
    }
}
