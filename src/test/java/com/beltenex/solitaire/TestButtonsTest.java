/*
 * Uses the new game dialog's hidden toggle to show and hide the three test buttons on the main
 * screen, then runs each button and checks what it starts. The right button makes the next random
 * game open the recommendation screen. The left button opens that screen and, after idling, a
 * victory dialog. The middle button consumes owned purchases, which the test proves by buying
 * remove-ads twice, pressing it, then buying again and getting the first-time message. Intents are
 * read from the shadow application's started-activity queue, and alerts from the latest dialog.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.activity.RecActivity;
import com.beltenex.solitaire.view.VictoryDialog;

import org.common.lib.billing.BillingHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The hidden toggle in the new game dialog shows the three test buttons, and each acts. */
@RunWith(RobolectricTestRunner.class)
public class TestButtonsTest {
    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String nextStarted() {
        // Takes the next intent from the shadow application's queue of started activities, so each
        // call sees the launch after the one the previous call read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString();
    }

    @Test
    public void toggleShowsTestButtonsAndEachRunsItsAction() throws Exception {
        MainActivity activity = StartTest.start().get();
        View[] buttons = {activity.findViewById(R.id.ivTestLeft), activity.findViewById(R.id.ivTest),
                activity.findViewById(R.id.ivTestRight)};
        activity.findViewById(R.id.btn_play).performClick();
        idle();
        Dialog newGame = ShadowDialog.getLatestDialog();
        View toggle = newGame.findViewById(R.id.tvControlTestBtnVisibility);
        // Each click flips the buttons between shown and gone. After the third click they stay
        // shown for the rest of the test.
        toggle.performClick();
        for (View b : buttons) assertEquals(View.VISIBLE, b.getVisibility());
        toggle.performClick();
        for (View b : buttons) assertEquals(View.GONE, b.getVisibility());
        toggle.performClick();

        // Right: sets the launch count to 5, so the next new game opens the recommendation.
        buttons[2].performClick();
        // The new game dialog is still referenced, so its random entry starts a game. Idling lets
        // the recommendation launch run.
        newGame.findViewById(R.id.tvRandom).performClick();
        idle();
        assertEquals(RecActivity.class.getName(), nextStarted());

        // Left: the recommendation screen, then after a second the victory dialog of a won board.
        activity.getGameState().setWon(true);
        buttons[0].performClick();
        assertEquals(RecActivity.class.getName(), nextStarted());
        // One second of idling lets the delayed victory dialog appear.
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VictoryDialog);
        // Dismissed so that later alert reads find the billing messages rather than this dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Middle: consumes every owned item, the kept no-ads purchase included.
        BillingHelper.setPaidForTests(true);
        try {
            String removed = activity.getString(R.string.restart_app_rm_ads);
            activity.onBuyRmAds(null);
            idle();
            assertEquals(removed, alertText());
            // A second buy of an owned purchase gives the already-bought message instead of the
            // restart one.
            activity.onBuyRmAds(null);
            idle();
            assertEquals(activity.getString(R.string.already_no_ads), alertText());
            buttons[1].performClick();
            idle();
            activity.onBuyRmAds(null);
            idle();
            // The first-time message again shows that the middle button consumed the remove-ads
            // purchase.
            assertEquals(removed, alertText());
        } finally {
            // Runs even when an assertion fails, because the static paid answer would otherwise
            // carry into other tests.
            BillingHelper.setPaidForTests(false);
        }
    }
}
