/*
 * Plays the card game through the real UI under Robolectric. startWith takes every card from the
 * game state and rewrites it into a chosen layout before the splash finishes dealing. The helpers
 * turn taps, drags and clicks into touch events or button clicks, and most then idle the main
 * looper so animations end. Piles are written and read as strings such as "#c3 s8", so each test
 * states a layout, acts, and compares pile strings, the move and score labels, undo's enabled
 * state and saved stats. SoundLog shadows SoundPool to record which sounds played. Scores here
 * start at 500, lose 1 per move and gain 100 per gathered run.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.cards.LevelStats;
import com.beltenex.solitaire.cards.Piles;
import com.beltenex.solitaire.game.GameState;
import com.beltenex.solitaire.support.GameStorage;
import com.beltenex.solitaire.view.CardImageView;
import com.beltenex.solitaire.view.VictoryDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renrenix.IntMatrixLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Drag, tap, deal, completed runs, undo, win and the new game dialog, played
 * through the card views, the buttons and the dialogs on deals laid out before the splash ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RulesTest.SoundLog.class)
public class RulesTest {
    /** Fresh settings for each test (see SettingsDialogTest), with the real-time auto hint off. */
    @Rule
    public final SettingsDialogTest.CleanSlate cleanSlate = new SettingsDialogTest.CleanSlate();

    @Before
    public void before() {
        prefs().edit().putBoolean("autoHint", false).commit();
    }

    /**
     * Opens the preferences file named by MainActivity.PREFS_NAME in private mode (0), so settings
     * written here before a start reach the activity.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0);
    }

    /** Keeps every sound pool the app loads sounds into, to ask which sounds it played. */
    @Implements(SoundPool.class)
    public static class SoundLog extends ShadowSoundPool {
        /**
         * This list is static, so it outlives each test, and a test that checks sounds clears it
         * first. A pool is added on every load, so it may appear more than once, which played()
         * tolerates.
         */
        static final List<SoundLog> pools = new ArrayList<SoundLog>();

        @Implementation
        protected int load(Context context, int resId, int priority) {
            pools.add(this);
            return super.load(context, resId, priority);
        }

        /**
         * Returns true if any recorded pool played resId, and false when no pool was recorded.
         */
        static boolean played(int resId) {
            for (SoundLog pool : pools) {
                if (pool.wasResourcePlayed(resId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Starts the app and, before the splash deals, lays out the tableau as piles of cards such as
     * "s13" (suit c, d, h or s, then rank; "#" first for a face-down card), completed runs already
     * gathered, and deal piles of ten face-down cards.
     */
    static ActivityController<MainActivity> startWith(int dealPiles, int runs, String... piles) {
        // setup() runs create, start and resume, so the game state exists and can be rewritten
        // before the looper is idled.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GameState state = controller.get().getGameState();
        // Cards are taken from the front of this list and rewritten in place, so a layout can use
        // at most as many cards as the list holds.
        List<Card> pool = StartTest.takeAllCards(state);
        for (int i = 0; i < piles.length; i++) {
            for (String name : piles[i].split(" ")) {
                if (!name.isEmpty()) {
                    // Empty names from a blank string are skipped, so "" leaves pile i with no
                    // cards.
                    state.getTableauPile(i).add(card(pool.remove(0), name));
                }
            }
        }
        // Each completed run is the thirteen spades from king down to ace, placed in waste pile i.
        for (int i = 0; i < runs; i++) {
            for (int rank = 13; rank >= 1; rank--) {
                state.getWastePile(i).add(card(pool.remove(0), "s" + rank));
            }
        }
        // Deal piles fill foundation piles 0 upward, each with ten face-down spades ranked 1 to
        // 10.
        for (int i = 0; i < dealPiles; i++) {
            for (int j = 0; j < 10; j++) {
                state.getFoundationPile(i).add(card(pool.remove(0), "#s" + (j + 1)));
            }
        }
        // Three seconds of looper time let the splash finish and lay out the rewritten cards.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return controller;
    }

    /**
     * Rewrites card from a name: "#" is dropped to get the face, the letter's index in "cdhs" is
     * the suit, and the rest is the rank. For example, "#h12" gives suit 2, rank 12, face down.
     */
    static Card card(Card card, String name) {
        String face = name.replace("#", "");
        card.setSuit("cdhs".indexOf(face.charAt(0)));
        card.setRank(Integer.parseInt(face.substring(1)));
        card.setFaceUp(!name.startsWith("#"));
        return card;
    }

    /** Pile i as card names, "#" before face-down ones. */
    static String pile(GameState state, int i) {
        StringBuilder names = new StringBuilder();
        for (Card card : state.getTableauPile(i)) {
            // Inverse of card(): suit 3, rank 8, face up reads back as "s8".
            String face = "cdhs".charAt(card.getSuit()) + "" + card.getRank();
            names.append(names.length() > 0 ? " " : "").append(card.isFaceUp() ? face : "#" + face);
        }
        return names.toString();
    }

    static Card top(GameState state, int i) {
        return state.getTableauTop(i);
    }

    /** A finger put on view's top left corner, moved by dx, dy and lifted; then 2 s go by. */
    static void touch(MainActivity activity, View view, float dx, float dy) {
        gesture(activity, view, dx, dy);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    static void gesture(MainActivity activity, View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Offsetting 3 px from the corner puts the touch inside the view rather than on its edge.
        float x = at[0] + 3;
        float y = at[1] + 3;
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves spread the offset evenly; dx = 80 moves to 10, 20, … 80. With no offset no
        // move is sent, so the gesture is a tap.
        for (int i = 1; i <= 8 && (dx != 0 || dy != 0); i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE,
                    x + dx * i / 8, y + dy * i / 8, 0));
        }
        // Event times step by 1 ms from the down event, so the up comes after every move.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 9, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    static void tap(MainActivity activity, Card card) {
        touch(activity, activity.getCardView(card), 0, 0);
    }

    /** Drags card (and the cards on it) onto the view onto. */
    static void drag(MainActivity activity, Card card, View onto) {
        View view = activity.getCardView(card);
        // The offset is the difference of the left and top positions within the views' parents, so
        // the dragged corner ends on the target's corner.
        touch(activity, view, onto.getLeft() - view.getLeft(), onto.getTop() - view.getTop());
    }

    /** The empty spot of tableau pile i: the card views with no card, from left to right. */
    static View slot(MainActivity activity, int i) {
        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.card_parent);
        List<View> slots = new ArrayList<View>();
        for (int j = 0; j < parent.getChildCount(); j++) {
            View child = parent.getChildAt(j);
            // A card view holding no card marks an empty spot, and sorting by left makes index i
            // count from the leftmost spot.
            if (child instanceof CardImageView && ((CardImageView) child).getCard() == null) {
                slots.add(child);
            }
        }
        slots.sort(Comparator.comparingInt(View::getLeft));
        return slots.get(i);
    }

    /**
     * Runs the main looper's next n tasks one by one (a single idle may run a whole animation) and
     * returns the largest value seen meanwhile.
     */
    static float most(int n, Supplier<Float> value) {
        // Running one task at a time samples values between animation frames that a single idle
        // would skip, such as a rotation peak that returns to 0.
        float most = value.get();
        for (int i = 0; i < n; i++) {
            ShadowLooper.runMainLooperOneTask();
            most = Math.max(most, value.get());
        }
        return most;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns the checked interruption into an unchecked failure, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Two seconds of idling let any animation the click starts finish before the caller checks
        // the board.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void dragMovesARunAndAnIllegalDropSnapsBack() {
        // Only six piles are given, so piles 5 to 9 start empty, and pile 5's spot is the target
        // of the last drag.
        MainActivity activity = startWith(5, 0, "#c3 s8 s7", "#d2 h9", "d5", "h10 c9", "#c1 s11", "").get();
        GameState state = activity.getGameState();
        View seven = activity.getCardView(top(state, 0));
        int left = seven.getLeft();
        int topY = seven.getTop();
        Card eight = state.getTableauPile(0).get(1);
        // onto a card that is not one rank higher, and a pair that is not one suit: both snap back
        drag(activity, eight, activity.getCardView(top(state, 2)));
        drag(activity, state.getTableauPile(3).get(0), activity.getCardView(top(state, 4)));
        assertEquals("#c3 s8 s7", pile(state, 0));
        assertEquals("h10 c9", pile(state, 3));
        // The seven's position is unchanged, so the rejected run ended where it started.
        assertEquals(left, seven.getLeft());
        assertEquals(topY, seven.getTop());
        assertEquals("Moves: 0", text(activity, R.id.move_label));
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());

        // onto a nine of another suit: moved, and the three it uncovers turns face up
        drag(activity, eight, activity.getCardView(top(state, 1)));
        assertEquals("c3", pile(state, 0));
        assertEquals("#d2 h9 s8 s7", pile(state, 1));
        assertEquals("Moves: 1", text(activity, R.id.move_label));
        // One move takes one point from the starting 500.
        assertEquals("Score: 499", text(activity, R.id.score_label));
        assertTrue(activity.findViewById(R.id.btn_undo).isEnabled());
        // any run goes onto an empty pile
        drag(activity, eight, slot(activity, 5));
        assertEquals("s8 s7", pile(state, 5));
        assertEquals("#d2 h9", pile(state, 1));
        // A second move makes 500 - 2 = 498, and the nine stays face up on pile 1.
        assertEquals("Score: 498", text(activity, R.id.score_label));
    }

    /** One touch event at view's top left corner, as the window sends it. */
    static void send(MainActivity activity, View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        // Sends only one event and does not idle, so the gesture stays open for the next event.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + 3, at[1] + 3, 0));
    }

    @Test
    public void aCancelledTouchOrOneLiftedWhileTheBoardMovesLetsTheNextDragStart() {
        MainActivity activity = startWith(5, 0, "#c3 s8 s7", "#d2 h9", "d5").get();
        GameState state = activity.getGameState();
        Card eight = state.getTableauPile(0).get(1);
        // the system takes the gesture away
        send(activity, activity.getCardView(eight), MotionEvent.ACTION_DOWN);
        send(activity, activity.getCardView(eight), MotionEvent.ACTION_CANCEL);
        // The drag after the cancel still moves the run, so the cancel cleared the touch state.
        drag(activity, eight, activity.getCardView(top(state, 1)));
        assertEquals("#d2 h9 s8 s7", pile(state, 1));

        // a finger on the five while undo moves the board, lifted before the move ends
        send(activity, activity.getCardView(top(state, 2)), MotionEvent.ACTION_DOWN);
        // Undo starts its board animation at once, and isBusy shows it is still running when the
        // lift arrives.
        activity.findViewById(R.id.btn_undo).performClick();
        assertTrue(activity.isBusy());
        send(activity, activity.getCardView(top(state, 2)), MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Undo put the eight and seven back on pile 0 and turned c3 face down.
        assertEquals("#c3 s8 s7", pile(state, 0));
        // The lift during the animation left no stuck touch, because the same drag works again.
        drag(activity, eight, activity.getCardView(top(state, 1)));
        assertEquals("#d2 h9 s8 s7", pile(state, 1));
    }

    @Test
    public void tapMovesTheRunToAPileThatTakesItAndACardThatCannotMoveWiggles() {
        // Clears the static log so sounds from earlier tests do not count.
        SoundLog.pools.clear();
        MainActivity activity = startWith(5, 0, "#c2 s9 s8", "h10", "d4", "s10", "c12").get();
        GameState state = activity.getGameState();
        // onto the ten of its suit before the nearer ten of hearts
        tap(activity, state.getTableauPile(0).get(1));
        assertEquals("s10 s9 s8", pile(state, 3));
        assertEquals("c2", pile(state, 0));
        assertEquals("h10", pile(state, 1));
        assertEquals("Moves: 1", text(activity, R.id.move_label));
        assertEquals("Score: 499", text(activity, R.id.score_label));
        // A successful move plays no error sound.
        assertFalse(SoundLog.played(R.raw.error));

        // no five for the four: it wiggles, the error sound plays and nothing moves
        final View four = activity.getCardView(top(state, 2));
        // Uses gesture rather than tap, so the looper is not idled before the rotation is sampled.
        gesture(activity, four, 0, 0);
        // The largest rotation over 300 single tasks must exceed 10 degrees.
        assertTrue(most(300, new Supplier<Float>() {
            public Float get() {
                return Math.abs(four.getRotation());
            }
        }) > 10);
        // After the wiggle, the four settles back to no rotation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, four.getRotation(), 0.01);
        assertTrue(SoundLog.played(R.raw.error));
        assertEquals("d4", pile(state, 2));
        assertEquals("Moves: 1", text(activity, R.id.move_label));
    }

    @Test
    public void aDealIsRefusedWhileAPileIsEmptyThenGivesEachPileAFaceUpCard() {
        // Two deal piles, with pile 1 empty, so dealing is refused until pile 1 gets a card.
        MainActivity activity = startWith(2, 0, "#h5 d12", "", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10").get();
        GameState state = activity.getGameState();
        // The top card of the last deal pile (pile 1, card 9) is the one the player touches.
        View deck = activity.getCardView(state.getFoundationPile(1).get(9));
        touch(activity, deck, 0, 0);
        assertEquals(activity.getString(R.string.can_not_deal), text(activity, R.id.hint_label));
        assertEquals(10, state.getFoundationPile(1).size());
        assertEquals("", pile(state, 1));
        assertEquals("Moves: 0", text(activity, R.id.move_label));
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());

        // Moving d12 to pile 1's spot fills every pile, and h5 below it turns face up.
        drag(activity, top(state, 0), slot(activity, 1));
        // An ordered copy of the deal pile, to compare once the pile is emptied.
        List<Card> dealt = new ArrayList<Card>(state.getFoundationPile(1));
        touch(activity, deck, 0, 0);
        // The last deal pile is used first, and pile 0 keeps its ten cards.
        assertEquals(0, state.getFoundationPile(1).size());
        assertEquals(10, state.getFoundationPile(0).size());
        // Card i of the deal pile ends face up on pile i; each pile had one card, so now it has
        // two.
        for (int i = 0; i < 10; i++) {
            assertEquals(2, state.getTableauPile(i).size());
            assertTrue(dealt.get(i) == top(state, i) && dealt.get(i).isFaceUp());
        }
        assertEquals("Moves: 2", text(activity, R.id.move_label));
        // Two moves, the drag and the deal, make 500 - 2 = 498.
        assertEquals("Score: 498", text(activity, R.id.score_label));
    }

    @Test
    public void aKingToAceRunIsGatheredWithABurstAndUndoneWithTheMoveThatMadeIt() {
        MainActivity activity = startWith(5, 0, "#c5 s13 s12 s11 s10 s9 s8 s7 s6 s5 s4 s3 s2", "h7 s1", "d3").get();
        GameState state = activity.getGameState();
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The content layer's child count before the tap, used to detect an added overlay.
        int layers = content.getChildCount();
        // The ace joins the king-to-two run on pile 0 and completes it. gesture does not idle the
        // looper, so the burst can still be sampled.
        gesture(activity, activity.getCardView(top(state, 1)), 0, 0);
        // the burst's particles fly in a layer over the board
        assertTrue(most(3000, new Supplier<Float>() {
            public Float get() {
                return (float) content.getChildCount();
            }
        }) > layers);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Gathering the run turns c5 face up, and the waste pile holds all 13 cards.
        assertEquals("c5", pile(state, 0));
        assertEquals("h7", pile(state, 1));
        assertEquals(13, state.getWastePile(0).size());
        assertEquals(1, state.countFoundationNotEmpty());
        // 500 - 1 for the move + 100 for the run = 599.
        assertEquals("Score: 599", text(activity, R.id.score_label));
        assertEquals("Moves: 1", text(activity, R.id.move_label));

        // One undo takes back both the ace's move and the run it completed, and turns c5 face down
        // again.
        click(activity, R.id.btn_undo);
        assertEquals("#c5 s13 s12 s11 s10 s9 s8 s7 s6 s5 s4 s3 s2", pile(state, 0));
        assertEquals("h7 s1", pile(state, 1));
        assertEquals(0, state.countFoundationNotEmpty());
        assertEquals("Score: 500", text(activity, R.id.score_label));
        assertEquals("Moves: 0", text(activity, R.id.move_label));
    }

    @Test
    public void undoTakesBackADealThenADragAndItsTurnedCard() {
        // One deal pile and ten filled piles, so the deal is allowed.
        MainActivity activity = startWith(1, 0, "#c2 s9 s8", "h10", "d4", "c6", "h3", "c3", "c4", "c5", "c7", "c8").get();
        GameState state = activity.getGameState();
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());
        drag(activity, state.getTableauPile(0).get(1), activity.getCardView(top(state, 1)));
        assertEquals("c2", pile(state, 0));
        // A snapshot of all ten piles after the drag, to compare after the deal is undone.
        List<String> moved = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            moved.add(pile(state, i));
        }
        // Touching the first card of the only deal pile deals it.
        touch(activity, activity.getCardView(state.getFoundationPile(0).get(0)), 0, 0);
        assertEquals(0, state.getFoundationPile(0).size());
        assertEquals("Moves: 2", text(activity, R.id.move_label));

        click(activity, R.id.btn_undo);
        for (int i = 0; i < 10; i++) {
            assertEquals(moved.get(i), pile(state, i));
        }
        // Undoing the deal returns all ten cards to the deal pile, face down.
        assertEquals(10, state.getFoundationPile(0).size());
        for (Card card : state.getFoundationPile(0)) {
            assertFalse(card.isFaceUp());
        }
        assertEquals("Moves: 1", text(activity, R.id.move_label));
        // Undo also gives back the move's point: 498 + 1 = 499.
        assertEquals("Score: 499", text(activity, R.id.score_label));
        assertTrue(activity.findViewById(R.id.btn_undo).isEnabled());

        // undo takes one press per half second of the real clock
        sleep(600);
        click(activity, R.id.btn_undo);
        // The second undo turns c2 face down again and returns to the starting 500, with nothing
        // left to undo.
        assertEquals("#c2 s9 s8", pile(state, 0));
        assertEquals("h10", pile(state, 1));
        assertEquals("Moves: 0", text(activity, R.id.move_label));
        assertEquals("Score: 500", text(activity, R.id.score_label));
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());
    }

    @Test
    public void theEighthRunWinsRecordsTheStatsOnceAndShowsTheVictoryDialog() {
        // the victory animation (setting) is VictoryAnimTest's
        prefs().edit().putBoolean("victoryAnim", false).commit();
        // Seven runs are already gathered, so tapping the ace completes the eighth.
        ActivityController<MainActivity> controller = startWith(0, 7, "s13 s12 s11 s10 s9 s8 s7 s6 s5 s4 s3 s2", "s1");
        MainActivity activity = controller.get();
        GameState state = activity.getGameState();
        tap(activity, top(state, 1));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(state.isWon());
        assertEquals(8, state.countFoundationNotEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VictoryDialog && dialog.isShowing());
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());
        // Saved easy-level stats show one win, a score of 500 - 1 + 100 = 599 and a single move.
        LevelStats stats = GameStorage.loadStats().getEasyStats();
        assertEquals(1, stats.getWon());
        assertEquals(599, stats.getHighestScore());
        assertEquals(1, stats.getFewestWinMoves());
        // the victory dialog's button opens the new game dialog, the cards shown again
        dialog.findViewById(R.id.btn_done).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, activity.getCardView(state.getWastePile(0).get(0)).getAlpha(), 0f);

        // the won game, saved and resumed, is laid out again but not counted again
        controller.pause().stop().destroy();
        activity = StartTest.start().get();
        assertTrue(activity.getGameState().isWon());
        assertEquals(1, GameStorage.loadStats().getEasyStats().getWon());
    }

    /**
     * Flattens the layout to card numbers suit * 13 + rank - 1, so s13 = 3 * 13 + 12 = 51 and c1 =
     * 0. Tableau piles 0 to 9 come first in order, then deal piles from 4 down to 0.
     */
    static List<Integer> deal(GameState state) {
        List<Integer> cards = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) {
            for (Card card : state.getTableauPile(i)) {
                cards.add(card.getSuit() * 13 + card.getRank() - 1);
            }
        }
        for (int i = 4; i >= 0; i--) {
            for (Card card : state.getFoundationPile(i)) {
                cards.add(card.getSuit() * 13 + card.getRank() - 1);
            }
        }
        return cards;
    }

    /**
     * Counts the distinct suits among the card numbers: number / 13 is the suit, so 51 / 13 = 3 is
     * spades.
     */
    static int suits(GameState state) {
        int[] count = new int[4];
        for (int card : deal(state)) {
            count[card / 13]++;
        }
        int suits = 0;
        for (int n : count) {
            suits += n > 0 ? 1 : 0;
        }
        return suits;
    }

    /**
     * Opens the new game dialog with the play button and picks the option with id choice; 3 s lets
     * the new deal be laid out.
     */
    static void newGame(MainActivity activity, int choice) {
        click(activity, R.id.btn_play);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Picks a level with its button in the settings dialog, closes its message, then the dialog. */
    static void level(MainActivity activity, int button) {
        click(activity, R.id.btn_setting);
        // The settings dialog is kept in a local because the message dialog opened next becomes
        // the latest dialog.
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        settings.findViewById(R.id.negativeButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void newGameDialogReplaysTheDealOrDealsARandomOrWinnableOneAtEachLevel() {
        ActivityController<MainActivity> controller = StartTest.start();
        MainActivity activity = controller.get();
        GameState state = activity.getGameState();
        // The start's deal and its face-up cards, kept to compare after the replay.
        List<Integer> first = deal(state);
        List<String> shown = StartTest.faceUp(state);
        assertEquals(104, first.size());
        assertEquals(1, suits(state));
        // Touching deal pile 4 deals, so the face-up cards change and the replay has something to
        // restore.
        touch(activity, activity.getCardView(state.getFoundationPile(4).get(0)), 0, 0);
        assertNotEquals(shown, StartTest.faceUp(state));

        newGame(activity, R.id.tvReplay);
        // Replay restores the same cards in the same places, the same face-up cards, 0 moves and a
        // score of 500.
        assertEquals(first, deal(state));
        assertEquals(shown, StartTest.faceUp(state));
        assertEquals("Moves: 0", text(activity, R.id.move_label));
        assertEquals("Score: 500", text(activity, R.id.score_label));

        level(activity, R.id.dialog_mode_middle);
        newGame(activity, R.id.tvRandom);
        assertEquals(104, deal(state).size());
        assertEquals(2, suits(state));
        // The middle button selects level 1, and a random deal there uses two suits.
        assertEquals(1, state.getLevel());

        level(activity, R.id.dialog_mode_right);
        newGame(activity, R.id.tvWinning);
        assertEquals(4, suits(state));
        boolean fromWin = false;
        // The winnable deal must equal one row of the matrix loaded from R.raw.win, compared card
        // by card in deal()'s order.
        for (int[] row : IntMatrixLoader.loadIntMatrix(R.raw.win)) {
            List<Integer> cards = new ArrayList<Integer>();
            for (int card : row) {
                cards.add(card);
            }
            fromWin |= cards.equals(deal(state));
        }
        assertTrue(fromWin);

        // each unfinished game counted as a loss of its level
        controller.pause().stop();
        Piles stats = GameStorage.loadStats();
        assertEquals(2, stats.getEasyStats().getLostCount());
        assertEquals(1, stats.getMediumStats().getLostCount());
        assertEquals(0, stats.getHardStats().getLostCount());
    }
}
