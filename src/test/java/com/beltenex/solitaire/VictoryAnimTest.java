package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.view.View;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.game.GameState;
import com.beltenex.solitaire.view.VictoryDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltaria.effects.BasePattern;
import org.raltaria.effects.HexagonPattern;
import org.raltaria.effects.QuadrantAnimator;
import org.raltaria.effects.WaveAnimator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** A win plays a victory pattern over the cards, then the win flow goes on. */
@RunWith(RobolectricTestRunner.class)
public class VictoryAnimTest {
    @Rule
    public final SettingsDialogTest.CleanSlate cleanSlate = new SettingsDialogTest.CleanSlate();

    /**
     * Lays the one-suit deal out as seven completed runs, King to 2 on pile 0 and the Ace alone
     * on pile 1, then taps the Ace: the eighth run completes and the game is won.
     */
    static void winningTap(MainActivity activity) {
        GameState state = activity.getGameState();
        assertTrue(state.isEasyMode());
        List<List<Card>> byRank = new ArrayList<List<Card>>();
        for (int rank = 0; rank <= 13; rank++) {
            byRank.add(new ArrayList<Card>());
        }
        List<List<Card>> piles = new ArrayList<List<Card>>();
        for (int i = 0; i < 10; i++) {
            piles.add(state.getTableauPile(i));
        }
        for (int i = 0; i < 5; i++) {
            piles.add(state.getFoundationPile(i));
        }
        for (int i = 0; i < 8; i++) {
            piles.add(state.getWastePile(i));
        }
        for (List<Card> pile : piles) {
            for (Card card : pile) {
                card.setFaceUp(true);
                byRank.get(card.getRank()).add(card);
            }
            pile.clear();
        }
        for (int run = 0; run < 8; run++) {
            List<Card> pile = run < 7 ? state.getWastePile(run) : state.getTableauPile(0);
            for (int rank = 13; rank >= (run < 7 ? 1 : 2); rank--) {
                pile.add(byRank.get(rank).remove(0));
            }
        }
        Card ace = byRank.get(1).remove(0);
        state.getTableauPile(1).add(ace);
        // frame by frame, as on a device, rather than each animation at once
        ShadowChoreographer.setPaused(true);
        SoundTest.tap(activity.getCardView(ace));
        for (int i = 0; i < 100 && !state.isWon(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(state.isWon());
    }

    static List<Float> positions(MainActivity activity) {
        GameState state = activity.getGameState();
        List<Float> xy = new ArrayList<Float>();
        for (int i = 0; i < 8; i++) {
            for (Card card : state.getWastePile(i)) {
                View view = activity.getCardView(card);
                xy.add(view.getX());
                xy.add(view.getY());
                xy.add(view.getScaleX());
            }
        }
        return xy;
    }

    static VictoryDialog victoryDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof VictoryDialog && dialog.isShowing()) {
                return (VictoryDialog) dialog;
            }
        }
        return null;
    }

    /** The paused choreographer draws one frame per idle: idle in steps. */
    static void frames(int millis) {
        for (int i = 0; i < millis / 20; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    static void awaitVictoryDialog() {
        for (int i = 0; i < 300 && victoryDialog() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void winPlaysThePatternOverTheCardsThenTheVictoryDialog() {
        MainActivity activity = SettingsDialogTest.startWithoutAutoHint().get();
        winningTap(activity);
        assertTrue(activity.isBusy());
        List<Float> before = positions(activity);
        frames(500);
        assertNotEquals(before, positions(activity));
        assertTrue(activity.isBusy());
        assertEquals(null, victoryDialog());
        awaitVictoryDialog();
        assertFalse(activity.isBusy());
        assertTrue(victoryDialog() != null);
    }

    @Test
    public void withTheSettingOffTheWinFlowGoesOnAtOnce() {
        MainActivity activity = SettingsDialogTest.startWithoutAutoHint().get();
        Dialog settings = SettingsDialogTest.openSettings(activity);
        SettingsDialogTest.click(settings, R.id.dialog_victory_anim);
        SettingsDialogTest.click(settings, R.id.negativeButton);
        winningTap(activity);
        assertFalse(activity.isBusy());
        List<Float> before = positions(activity);
        frames(500);
        assertEquals(before, positions(activity));
        awaitVictoryDialog();
        assertTrue(victoryDialog() != null);
    }

    /**
     * Starts pattern on four groups of 26 cards 40 x 60 laid out in rows on a 400 x 800 board, as
     * the win hands them over, and returns the cards.
     */
    static List<View> play(BasePattern pattern) {
        List<List<View>> groups = new ArrayList<List<View>>();
        List<View> all = new ArrayList<View>();
        for (int g = 0; g < 4; g++) {
            groups.add(new ArrayList<View>());
            for (int i = 0; i < 26; i++) {
                View view = new View(RuntimeEnvironment.getApplication());
                view.layout(i * 14, 100 + g * 100, i * 14 + 40, 160 + g * 100);
                groups.get(g).add(view);
                all.add(view);
            }
        }
        ShadowChoreographer.setPaused(true);
        for (AnimatorSet set : pattern.createAnimators(groups, 40, 60, 400, 800,
                new AnimatorListenerAdapter() {}).getAnimatorSets()) {
            set.start();
        }
        return all;
    }

    @Test
    public void theHexagonSwingsTheCardsWithoutAJump() {
        List<View> cards = play(new HexagonPattern());
        float jump = 0;
        for (int t = 0; t < 5000; t += 20) {
            List<Float> before = new ArrayList<Float>();
            for (View card : cards) {
                before.add(card.getX());
                before.add(card.getY());
            }
            frames(20);
            for (int i = 0; i < cards.size(); i++) {
                jump = Math.max(jump, Math.abs(cards.get(i).getX() - before.get(2 * i)));
                jump = Math.max(jump, Math.abs(cards.get(i).getY() - before.get(2 * i + 1)));
            }
        }
        // the hexagon is 240 across; a frame moves a card a small part of it
        assertTrue(jump < 60);
        assertEquals(14, cards.get(1).getX(), 0.01); // home again
    }

    /** The wave's path is measured by the real PathMeasure, which the native graphics have. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theQuadrantsGrowAroundTheMiddleAndTheWaveSpreadsTheCardsAlongItsPath() {
        List<View> cards = play(new QuadrantAnimator());
        frames(1000);
        View lead = cards.get(25); // group 0's first card to grow, in the board's middle column
        assertEquals(200, lead.getX() + 20, 20);

        cards = play(new WaveAnimator());
        frames(2700);
        // near the wave's end the cards lie along the triangle, a few at most on one spot
        Map<String, Integer> stacks = new HashMap<String, Integer>();
        int most = 0;
        for (View card : cards) {
            String at = Math.round(card.getX()) + "," + Math.round(card.getY());
            stacks.put(at, stacks.containsKey(at) ? stacks.get(at) + 1 : 1);
            most = Math.max(most, stacks.get(at));
        }
        assertTrue(most < 10);
    }
}
