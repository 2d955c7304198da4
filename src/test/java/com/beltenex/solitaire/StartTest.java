/*
 * Covers a run from start to restart. The test checks the first deal, labels and clock, then
 * rotates to landscape and checks that cards moved while none were added or lost. It then stops
 * and destroys the activity and starts a new one that must restore the same board. start,
 * takeAllCards and faceUp are helpers used by other tests in the package.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app starts, deals, saves on onStop, resumes and relays out on rotation, on a screen
 * whose card size is the same in both orientations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h476dp")
public class StartTest {
    /**
     * setup drives create, start, resume and visible; the three-second idle carries the splash and
     * deal to their end, so callers see a settled board.
     */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return controller;
    }

    /** Empties the tableau and the deal piles, for a test to lay out its own deal. */
    static List<Card> takeAllCards(GameState state) {
        // Removed cards come back in pile order, tableau 0 to 9 then deal piles 0 to 4; the
        // emptied piles stay in GameState for the caller to refill.
        List<Card> pool = new ArrayList<Card>();
        for (int i = 0; i < 10; i++) {
            pool.addAll(state.getTableauPile(i));
            state.getTableauPile(i).clear();
        }
        for (int i = 0; i < 5; i++) {
            pool.addAll(state.getFoundationPile(i));
            state.getFoundationPile(i).clear();
        }
        return pool;
    }

    /**
     * One entry per tableau card, piles 0 to 9 in order, the image name if face up else "down";
     * equal lists mean equal layout and faces.
     */
    static List<String> faceUp(GameState state) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            for (Card card : state.getTableauPile(i)) {
                names.add(card.isFaceUp() ? card.getImageName() : "down");
            }
        }
        return names;
    }

    @Test
    public void startDealsResumesAndRelaysOut() throws InterruptedException {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        GameState state = activity.getGameState();
        assertEquals(View.GONE, activity.findViewById(R.id.splash_image).getVisibility());
        // 4 piles of 6 and 6 of 5 make 54 tableau cards; with 5 deal piles of 10 the deal holds
        // 104. Only the top card of each pile is face up.
        int[] sizes = {6, 6, 6, 6, 5, 5, 5, 5, 5, 5};
        for (int i = 0; i < 10; i++) {
            List<Card> pile = state.getTableauPile(i);
            assertEquals(sizes[i], pile.size());
            for (int j = 0; j < pile.size(); j++) {
                assertEquals(j == pile.size() - 1, pile.get(j).isFaceUp());
            }
        }
        for (int i = 0; i < 5; i++) {
            assertEquals(10, state.getFoundationPile(i).size());
        }
        // A new game starts at score 500 with no moves.
        assertEquals("Score: 500", ((TextView) activity.findViewById(R.id.score_label)).getText().toString());
        assertEquals("Moves: 0", ((TextView) activity.findViewById(R.id.move_label)).getText().toString());
        // The clock ticks on a real-time Timer, posting to the main looper.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        String time = ((TextView) activity.findViewById(R.id.time_label)).getText().toString();
        // Only the mm:ss format is checked, since the elapsed seconds depend on real time.
        assertTrue(time, time.matches("Time: \\d\\d:\\d\\d"));

        View top = activity.findViewById(R.id.card_parent);
        int cardsBefore = ((android.view.ViewGroup) top).getChildCount();
        // The last child of card_parent; after rotation the child count must stay and this child's
        // x must shift by more than 0.5.
        View firstCard = ((android.view.ViewGroup) top).getChildAt(cardsBefore - 1);
        float xBefore = firstCard.getX();
        // "+land" adds landscape to the current qualifiers; the Configuration copied from the
        // updated resources is what configurationChange receives.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        controller.configurationChange(land);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(cardsBefore, ((android.view.ViewGroup) top).getChildCount());
        assertNotEquals(xBefore, ((android.view.ViewGroup) top).getChildAt(cardsBefore - 1).getX(), 0.5f);

        List<String> dealt = faceUp(state);
        // Stopping saves the game; the activity started next must show the same faceUp list rather
        // than a new deal.
        controller.pause().stop().destroy();
        MainActivity again = start().get();
        assertEquals(dealt, faceUp(again.getGameState()));
    }
}
