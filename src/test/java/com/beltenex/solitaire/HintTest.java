package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.game.GameSettings;
import com.beltenex.solitaire.game.GameState;
import com.beltenex.solitaire.view.CardImageView;

import org.a.a.state.HintFlag;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The hint button, auto hint and the magic stick, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HintTest {
    /** 7s on pile 0 may go onto the 8s of pile 1, and a deal is allowed: two hints. */
    static final int[][] TWO_HINTS = {{7}, {8}, {13}, {13}, {13}, {13}, {13}, {13}, {13}, {13}};
    /** Pile 9 empty (no deal), kings on threes and an ace on a five: no hint. */
    static final int[][] BLOCKED = {{3, 13}, {3, 13}, {3, 13}, {3, 13}, {3, 13}, {3, 13}, {3, 13},
            {3, 13}, {5, 1}, {}};

    /**
     * Lays the game's own 104 cards (all spades at level 0) out again: tableau pile i ends in the
     * face-up ranks up[i] over face-down cards (empty when up[i] is), fifty cards in the deal piles.
     */
    static void arrange(GameState state, int[][] up) {
        assertEquals(0, state.getLevel());
        List<Card> pool = StartTest.takeAllCards(state);
        List<List<Card>> ups = new ArrayList<List<Card>>();
        for (int[] ranks : up) {
            List<Card> cards = new ArrayList<Card>();
            for (int rank : ranks) {
                for (Card card : pool) {
                    if (card.getRank() == rank) {
                        pool.remove(card);
                        card.setFaceUp(true);
                        cards.add(card);
                        break;
                    }
                }
            }
            ups.add(cards);
        }
        for (int i = 0; i < 50; i++) {
            Card card = pool.remove(pool.size() - 1);
            card.setFaceUp(false);
            state.getFoundationPile(i / 10).add(card);
        }
        for (int i = 0; !pool.isEmpty(); i = (i + 1) % 10) {
            if (up[i].length > 0) {
                Card card = pool.remove(0);
                card.setFaceUp(false);
                state.getTableauPile(i).add(card);
            }
        }
        for (int i = 0; i < 10; i++) {
            state.getTableauPile(i).addAll(ups.get(i));
        }
    }

    static String piles(GameState state) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            s.append(state.getTableauPile(i)).append(state.getTableauTop(i) == null ? "" : state.getTableauTop(i).isFaceUp());
        }
        for (int i = 0; i < 5; i++) {
            s.append(state.getFoundationPile(i));
        }
        return s.append(state.getScore()).append(' ').append(state.getMoveCount()).toString();
    }

    /** The hint overlays showing: face-up copies, not the game's own cards. */
    static List<Card> overlays(MainActivity activity) {
        ViewGroup parent = activity.findViewById(R.id.card_parent);
        List<Card> cards = new ArrayList<Card>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof CardImageView && child.getVisibility() == View.VISIBLE
                    && ((CardImageView) child).getCard() != null && ((CardImageView) child).getCard().isLocked()) {
                cards.add(((CardImageView) child).getCard());
            }
        }
        return cards;
    }

    /** The hint glow HintAnimator lays around the hinted cards. */
    static ImageView glow(ViewGroup board) {
        for (int i = 0; i < board.getChildCount(); i++) {
            View child = board.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getScaleType() == ImageView.ScaleType.FIT_XY) {
                return (ImageView) child;
            }
        }
        return null;
    }

    static void touch(MainActivity activity) {
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static String label(MainActivity activity) {
        TextView label = activity.findViewById(R.id.hint_label);
        return label.getAlpha() > 0.5f ? label.getText().toString() : "";
    }

    ActivityController<MainActivity> controller;

    /** Auto hint set before the start, since the settings live on between activities. */
    MainActivity start(boolean autoHint) {
        GameSettings.getInstance(RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0),
                false).setAutoHint(autoHint);
        controller = StartTest.start();
        return controller.get();
    }

    /** Ends the activity, and with it its clock timer. */
    @After
    public void destroy() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static long lastPress;

    /** Presses the hint button a real second after the last press: the throttle reads the wall clock. */
    static void pressHint(MainActivity activity) throws InterruptedException {
        Thread.sleep(Math.max(0, lastPress + 1050 - System.currentTimeMillis()));
        activity.findViewById(R.id.btn_hint).performClick();
        lastPress = System.currentTimeMillis();
    }

    /** Idles in 50 ms steps, at most 2 s, until count hint overlays show. */
    static boolean idleToOverlays(MainActivity activity, int count) {
        for (int t = 0; t < 2000 && overlays(activity).size() != count; t += 50) {
            idle(50);
        }
        return overlays(activity).size() == count;
    }

    @Test
    public void hintButtonShowsEachMoveInTurn() throws InterruptedException {
        MainActivity activity = start(false);
        // frames only as the clock is idled, so the steps can be watched
        ShadowChoreographer.setPaused(true);
        GameState state = activity.getGameState();
        arrange(state, TWO_HINTS);
        String before = piles(state);
        Card seven = state.getTableauTop(0);

        pressHint(activity);
        assertTrue(idleToOverlays(activity, 1));
        assertEquals("Hint 1 / 2", label(activity));
        assertEquals(seven.getImageName(), overlays(activity).get(0).getImageName());
        assertTrue(idleToOverlays(activity, 10));
        assertEquals("Hint 2 / 2", label(activity));
        assertTrue(idleToOverlays(activity, 0));
        idle(500);
        assertEquals("", label(activity));
        assertEquals(before, piles(state));

        // a touch stops the hints; a press within a second of the last does nothing
        pressHint(activity);
        assertTrue(idleToOverlays(activity, 1));
        touch(activity);
        assertEquals(0, overlays(activity).size());
        idle(2000);
        pressHint(activity);
        touch(activity);
        activity.findViewById(R.id.btn_hint).performClick();
        idle(500);
        assertEquals("", label(activity));
        assertEquals(0, overlays(activity).size());
        assertEquals(before, piles(state));
        idle(1500);

        // presses 4 to 9 show hints, the tenth takes the ad path instead
        for (int press = 4; press <= 9; press++) {
            pressHint(activity);
            assertTrue(idleToOverlays(activity, 1));
            touch(activity);
            idle(2000);
        }
        pressHint(activity);
        assertTrue(HintFlag.isHint());
        idle(300);
        assertEquals("", label(activity));
        assertEquals(0, overlays(activity).size());
        idle(1000);
        assertFalse(HintFlag.isHint());
    }

    @Test
    public void noHintOpensTheNoMovesDialogWhoseMagicStickDeals() throws InterruptedException {
        MainActivity activity = start(false);
        GameSettings settings = GameSettings.getInstance(null, false);
        settings.setMagicStickNum(1);
        GameState state = activity.getGameState();
        arrange(state, BLOCKED);
        pressHint(activity);
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView magic = dialog.findViewById(R.id.magicStick);
        assertEquals("Magic Stick(1)", magic.getText().toString());

        magic.performClick();
        idle(1000);
        assertFalse(dialog.isShowing());
        assertEquals(0, settings.getMagicStickNum());
        assertEquals(0, state.getFoundationPile(4).size());
        for (int i = 0; i < 10; i++) {
            assertEquals(i < 9 ? 7 : 1, state.getTableauPile(i).size());
            assertTrue(state.getTableauTop(i).isFaceUp());
        }
        assertTrue(activity.getCardView(state.getTableauTop(9)).getX()
                > activity.getCardView(state.getTableauTop(8)).getX());

        // no coins left: the entry opens the store
        arrange(state, BLOCKED);
        pressHint(activity);
        idle(300);
        magic = ShadowDialog.getLatestDialog().findViewById(R.id.magicStick);
        assertEquals("Magic Stick(0)", magic.getText().toString());
        magic.performClick();
        idle(300);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvTie1));
        assertEquals(10, state.getFoundationPile(4).size());
        assertEquals(0, settings.getMagicStickNum());
    }

    @Test
    public void autoHintAfterFifteenIdleSecondsUntilATouch() throws InterruptedException {
        MainActivity activity = start(true);
        ShadowChoreographer.setPaused(true);
        GameState state = activity.getGameState();
        arrange(state, TWO_HINTS);
        String before = piles(state);
        ViewGroup board = activity.findViewById(R.id.flGameBoard);
        touch(activity);
        // the clock ticks on a timer thread, in real seconds
        int from = state.getElapsed();
        int idleSeconds;
        do {
            Thread.sleep(250);
            idle(10);
            idleSeconds = state.getElapsed() - from;
        } while (glow(board) == null && idleSeconds <= 16);
        ImageView glow = glow(board);
        assertNotNull(glow);
        assertTrue(idleSeconds >= 16);
        View seven = activity.getCardView(state.getTableauTop(0));
        ViewGroup.MarginLayoutParams around = (ViewGroup.MarginLayoutParams) glow.getLayoutParams();
        assertTrue(around.leftMargin < seven.getLeft() && around.leftMargin + around.width > seven.getRight());
        assertEquals("", label(activity));
        // the glow fades, then shows the deal at once: it is never on the board unseen
        boolean faded = false;
        for (int t = 0; t < 2000 && !(faded && glow.getAlpha() > 0.5f); t += 20) {
            idle(20);
            assertTrue(glow(board) == glow && glow.getAlpha() > 0);
            faded |= glow.getAlpha() < 0.2f;
        }
        assertTrue(faded && glow.getAlpha() > 0.5f);
        touch(activity);
        assertNull(glow(board));
        assertEquals(before, piles(state));
    }
}
