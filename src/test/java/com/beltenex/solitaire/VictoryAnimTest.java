package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.game.GameState;
import com.beltenex.solitaire.view.VictoryDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 9's animation: a win plays a victory pattern over the cards, then the win flow goes on. */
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
}
