/*
 * Seeds statistics directly by recording games into the easy, medium and hard LevelStats of a
 * Piles and saving them with GameStorage, then starts the app and opens statistics from settings.
 * column reads one column of a TableLayout row by row, and the test compares the label and value
 * columns with expected text. It then cancels and confirms a reset through a message dialog, and
 * finally reloads the stats saved when the activity stops.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.LevelStats;
import com.beltenex.solitaire.cards.Piles;
import com.beltenex.solitaire.support.GameStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The statistics dialog shows the saved stats of each level; reset asks, then clears. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsDialogTest {
    /**
     * Value column of a level with no games: one string per table row, in the order of the label
     * column asserted below.
     */
    static final List<String> ZERO = Arrays.asList("0(0.00%)", "0", "0:00", "0:00", "0:00", "0", "0", "0", "0");

    @Rule
    public final SettingsDialogTest.CleanSlate cleanSlate = new SettingsDialogTest.CleanSlate();

    /**
     * Opens statistics from a freshly opened settings dialog and returns the newest dialog.
     */
    static Dialog openStats(MainActivity activity) {
        SettingsDialogTest.click(SettingsDialogTest.openSettings(activity), R.id.btnStatistics);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each table child is a row ViewGroup; the child at index column of every row is read as text,
     * giving one entry per row.
     */
    static List<String> column(Dialog dialog, int tableId, int column) {
        TableLayout table = (TableLayout) dialog.findViewById(tableId);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            values.add(((TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(column)).getText().toString());
        }
        return values;
    }

    @Test
    public void tablesPerLevelAndResetAfterConfirm() {
        // Saved before the activity starts so it loads them; read against the table,
        // updateBestScores takes seconds, moves, score and a won flag.
        Piles piles = new Piles();
        LevelStats easy = piles.getEasyStats();
        // Easy gets wins of 125 s, 100 moves, 900 and 200 s, 150 moves, 800, plus a loss of 300 s
        // and 90 moves, so 2 of 3 won shows 66.67%.
        easy.updateBestScores(125, 100, 900, true);
        easy.updateBestScores(200, 150, 800, true);
        easy.updateBestScores(300, 90, 0, false);
        easy.setUndoCount(7);
        piles.getMediumStats().updateBestScores(61, 90, 700, true);
        piles.getMediumStats().setUndoCount(3);
        piles.getHardStats().updateBestScores(10, 10, 0, false);
        piles.getHardStats().updateBestScores(10, 10, 0, false);
        GameStorage.saveStats(piles);
        ActivityController<MainActivity> controller = SettingsDialogTest.startWithoutAutoHint();
        MainActivity activity = controller.get();

        Dialog stats = openStats(activity);
        assertEquals(Arrays.asList("Won", "Lost", "Shortest win time", "Longest win time", "Average win time",
                "Fewest moves", "Most moves", "Undos", "Highest score"), column(stats, R.id.easy_table, 0));
        // 125 s is 2:05 and 200 s is 3:20; their mean of 162.5 s shows as 2:42. Fewest and most
        // moves, 100 and 150, come from wins only, leaving out the loss's 90; the highest score is
        // 900.
        List<String> easyRows = Arrays.asList("2(66.67%)", "1", "2:05", "3:20", "2:42", "100", "150", "7", "900");
        assertEquals(easyRows, column(stats, R.id.easy_table, 1));
        // Medium has one win of 61 s, so 1:01 fills all three time rows; hard has two losses and
        // nothing else counted.
        assertEquals(Arrays.asList("1(100.00%)", "0", "1:01", "1:01", "1:01", "90", "90", "3", "700"),
                column(stats, R.id.med_table, 1));
        assertEquals(Arrays.asList("0(0.00%)", "2", "0:00", "0:00", "0:00", "0", "0", "0", "0"),
                column(stats, R.id.hard_table, 1));

        // reset, cancelled: nothing changes
        SettingsDialogTest.click(stats, R.id.positiveButton);
        // positiveButton opens a confirm message dialog; cancelling it leaves the easy values
        // unchanged after reopening.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_reset_game_stat),
                ((TextView) confirm.findViewById(R.id.tvMsg)).getText().toString());
        SettingsDialogTest.click(confirm, R.id.tvCancel);
        assertFalse(confirm.isShowing());
        SettingsDialogTest.click(stats, R.id.negativeButton);
        stats = openStats(activity);
        assertEquals(easyRows, column(stats, R.id.easy_table, 1));

        // reset, confirmed: every level cleared, and saved so when the app stops
        SettingsDialogTest.click(stats, R.id.positiveButton);
        // tvOk confirms; reopening then shows every table at ZERO.
        SettingsDialogTest.click(ShadowDialog.getLatestDialog(), R.id.tvOk);
        SettingsDialogTest.click(stats, R.id.negativeButton);
        stats = openStats(activity);
        assertTrue(stats.isShowing());
        for (int table : new int[]{R.id.easy_table, R.id.med_table, R.id.hard_table}) {
            assertEquals(ZERO, column(stats, table, 1));
        }
        // Stopping saves the stats; loadStats reads them back and the summed counts must be 0.
        controller.pause().stop();
        Piles saved = GameStorage.loadStats();
        assertEquals(0, saved.getEasyStats().getWon() + saved.getMediumStats().getWon() + saved.getHardStats().getLostCount());
    }
}
