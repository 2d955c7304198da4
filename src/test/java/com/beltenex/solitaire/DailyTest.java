/*
 * Drives the daily challenge through Robolectric. setToday fixes the date by swapping the default
 * time zone. openCalendar, cell and pick work the calendar dialog's grid. play and winAndClose
 * deal and win the chosen day, and dealOfDay rebuilds the expected ranks from the raw deal table
 * to compare with the laid-out tableau. Day keys join the year, the zero-based month and the day
 * with hyphens, which is the form the stored daily wins list uses. restore undoes the zone and the
 * CalendarDialog played flag after each test, since both are process-wide and would leak into
 * later tests.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.game.GameState;
import com.beltenex.solitaire.support.GameStorage;
import com.beltenex.solitaire.view.CalendarDialog;


import org.a.a.util.DateUtils;
import org.renrenix.IntMatrixLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The daily challenge, from the play button through the calendar to a recorded win. */
@RunWith(RobolectricTestRunner.class)
public class DailyTest {
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so MONTHS[0] is the label expected for
     * January.
     */
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Captured when JUnit builds the instance for each test, before setToday swaps the default
     * zone, so restore can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Rule
    public final SettingsDialogTest.CleanSlate cleanSlate = new SettingsDialogTest.CleanSlate();

    @After
    public void restore() {
        // setToday changes the JVM-wide default zone, and the played flag is static on
        // CalendarDialog; without this both would carry the faked date and played state into the
        // next test.
        TimeZone.setDefault(zone);
        CalendarDialog.setPlayed(false);
    }

    static void idle(int seconds) {
        // Runs the main-looper tasks due within the given number of simulated seconds, so posted
        // dialog and animation steps complete.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * The app reads today from java.util.Calendar, which no Robolectric clock reaches: "today" is
     * set through the default time zone, whose offset puts local noon on the nearest date with
     * this day of month (0: the month's last day). Returns that date.
     */
    static Calendar setToday(int dayOfMonth) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        long now = System.currentTimeMillis();
        // Tries day offsets 0, 1, -1, 2, -2, 3 and so on from today, so the nearest matching date
        // wins; the loop ends only by return.
        for (int shift = 0; ; shift = shift > 0 ? -shift : 1 - shift) {
            Calendar c = Calendar.getInstance(utc);
            c.setTimeInMillis(now);
            // Noon keeps the candidate instant inside its UTC date whatever the hour of the run;
            // its minutes and seconds stay those of now.
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.add(Calendar.DATE, shift);
            // Recomputed for each candidate, so 0 follows the month that candidate falls in.
            int day = dayOfMonth == 0 ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : dayOfMonth;
            if (c.get(Calendar.DAY_OF_MONTH) == day) {
                // The offset is the gap between the candidate instant and now, so local time now
                // reads as the candidate. With today the 13th in UTC and dayOfMonth 15, shifts 0,
                // 1 and -1 give the 13th, 14th and 12th; shift 2 matches, and the offset is two
                // days plus the distance to noon.
                TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "daily"));
                // Built in the new default zone, so it carries the date the app will also see.
                return Calendar.getInstance();
            }
        }
    }

    /** Play button, then Daily: returns the calendar dialog. */
    static Dialog openCalendar(MainActivity activity) {
        // Each click opens a dialog, and idling lets it show before ShadowDialog.getLatestDialog
        // picks it up.
        activity.findViewById(R.id.btn_play).performClick();
        idle(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDaily).performClick();
        idle(1);
        return ShadowDialog.getLatestDialog();
    }

    /** The grid cell of a day (1-based) in the shown month, scrolled into view. */
    static View cell(Dialog calendar, int day) {
        GridView grid = calendar.findViewById(R.id.gvCalendar);
        int position = 0;
        // The pattern must match the whole item string, and the digit before the hyphen keeps a
        // short day from matching a longer one: day 1 matches an item ending "5-1" but not one
        // ending "5-11" or "5-21".
        while (!((String) grid.getItemAtPosition(position)).matches(".*\\d-" + day)) {
            position++;
        }
        // Scrolling and then idling lays the cell out. GridView holds children only for visible
        // positions, so the child index is taken relative to the first visible one.
        grid.setSelection(position);
        idle(1);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static void pick(Dialog calendar, int day) {
        GridView grid = calendar.findViewById(R.id.gvCalendar);
        View v = cell(calendar, day);
        // Position and id are read back from the grid, so performItemClick reaches the listener
        // with the same arguments a tap would.
        int position = grid.getPositionForView(v);
        grid.performItemClick(v, position, grid.getItemIdAtPosition(position));
        idle(1);
    }

    static boolean selected(Dialog calendar, int day) {
        // Selection is shown on the inner text view, not on the cell itself.
        return cell(calendar, day).findViewById(R.id.myImageViewText).isSelected();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Play, then idle until the deal is laid out. */
    static void play(Dialog calendar, MainActivity activity) {
        calendar.findViewById(R.id.tvPlayDaily).performClick();
        // Idles for at least two seconds and then while the activity reports busy, up to twenty
        // seconds, before asserting that the deal has finished.
        for (int i = 0; i < 20 && (i < 2 || activity.isBusy()); i++) {
            idle(1);
        }
        assertFalse(activity.isBusy());
    }

    /** One move before the win, the winning tap, then the victory dialog's button. */
    static void winAndClose(MainActivity activity) {
        VictoryAnimTest.winningTap(activity);
        VictoryAnimTest.awaitVictoryDialog();
        // Closing the victory dialog brings the calendar back, and the tests then fetch it as the
        // latest dialog.
        VictoryAnimTest.victoryDialog().findViewById(R.id.btn_done).performClick();
        idle(1);
    }

    /** The ranks of the 54 tableau cards, pile by pile. */
    static List<Integer> tableauRanks(GameState state) {
        List<Integer> ranks = new ArrayList<Integer>();
        // Reads the ten tableau piles in order, each pile in its list order.
        for (int i = 0; i < 10; i++) {
            for (Card card : state.getTableauPile(i)) {
                ranks.add(card.getRank());
            }
        }
        return ranks;
    }

    /** The ranks of a deal from res/raw/win, picked by the day's request code. */
    static List<Integer> dealOfDay(String date) {
        int[][] deals = IntMatrixLoader.loadIntMatrix(R.raw.win);
        // The row comes from the day count. For example, 365 days gives 365 % 3000 + 7000 = 7365,
        // which is then taken modulo the number of rows.
        int[] deal = deals[(DateUtils.daysSinceStart(date) % 3000 + 7000) % deals.length];
        List<Integer> ranks = new ArrayList<Integer>();
        for (int n = 0; n < 54; n++) {
            // Card values become ranks 1 to 13: 0 gives 1, 12 gives 13 and 27 gives 2. Only the
            // first 54 values of the row are compared.
            ranks.add(deal[n] % 13 + 1);
        }
        return ranks;
    }

    @Test
    public void dailyDayPlayedWonMarkedAndCounted() {
        Calendar today = setToday(15);
        // Calendar.MONTH is zero-based, so a date in July 2018 gives the prefix "2018-6-".
        String month = today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-";
        MainActivity activity = SettingsDialogTest.startWithoutAutoHint().get();
        Dialog calendar = openCalendar(activity);
        assertEquals(MONTHS[today.get(Calendar.MONTH)], text(calendar, R.id.tvCurrentMonth));
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(calendar, R.id.tvCurrentYear));
        RecyclerView week = calendar.findViewById(R.id.rvWeek);
        assertEquals(7, week.getChildCount());
        assertEquals("Sun", ((TextView) week.getChildAt(0)).getText().toString());
        assertEquals("Sat", ((TextView) week.getChildAt(6)).getText().toString());
        // Today starts selected and its cell is enabled, while the 16th lies after today and so is
        // disabled.
        assertTrue(selected(calendar, 15));
        assertTrue(cell(calendar, 15).findViewById(R.id.myImageViewText).isEnabled());
        assertFalse(cell(calendar, 16).findViewById(R.id.myImageViewText).isEnabled());

        // Picking an earlier day moves the selection there, and the play button then deals that
        // day's deal with no moves made.
        pick(calendar, 10);
        assertTrue(selected(calendar, 10));
        play(calendar, activity);
        assertFalse(calendar.isShowing());
        assertEquals(dealOfDay(month + "10"), tableauRanks(activity.getGameState()));
        assertEquals(0, activity.getGameState().getMoveCount());

        winAndClose(activity);
        // The win is stored under the played day's key, and the calendar returns with both the
        // month and the total win counts at one.
        assertEquals(Arrays.asList(month + "10"), GameStorage.loadDailyChallenge().getNames());
        calendar = ShadowDialog.getLatestDialog();
        assertTrue(calendar.isShowing());
        assertTrue(text(calendar, R.id.dailyWinMonthCnt).endsWith(" 1"));
        assertTrue(text(calendar, R.id.dailyWinTotalCnt).endsWith(" 1"));
        View won = cell(calendar, 10);
        // A won day replaces its day number with the image view.
        assertEquals(View.VISIBLE, won.findViewById(R.id.myImageView).getVisibility());
        assertEquals(View.GONE, won.findViewById(R.id.myImageViewText).getVisibility());

        // Play Games is missing here: the achievement and leaderboard buttons try to sign in
        // and get the error dialog.
        for (int button : new int[] {R.id.ivDailyAchievement, R.id.ivDailyRank}) {
            calendar.findViewById(button).performClick();
            idle(1);
            AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(signIn.isShowing());
            assertTrue(shadowOf(signIn).getMessage().toString().contains("Google Play services"));
            signIn.dismiss();
        }
    }

    @Test
    public void monthBoundsFromTheLastDayOfTheMonth() {
        // Day 0 puts today on the month's last day, so the next month would lie wholly in the
        // future.
        Calendar today = setToday(0);
        Calendar last = (Calendar) today.clone();
        last.set(Calendar.DAY_OF_MONTH, 1);
        // Setting the 1st first means subtracting a month cannot clamp a 31st into a shorter
        // month; last ends as the 1st of the previous month.
        last.add(Calendar.MONTH, -1);
        MainActivity activity = SettingsDialogTest.startWithoutAutoHint().get();
        Dialog calendar = openCalendar(activity);
        View previous = calendar.findViewById(R.id.ivLastMonth);
        View next = calendar.findViewById(R.id.ivNextMonth);
        GridView grid = calendar.findViewById(R.id.gvCalendar);
        assertFalse(next.isEnabled());
        assertTrue(previous.isEnabled());
        assertTrue(selected(calendar, today.get(Calendar.DAY_OF_MONTH)));

        // The second press must leave both the month and the disabled previous arrow unchanged, so
        // only one month back can be reached.
        for (int i = 0; i < 2; i++) {
            previous.performClick();
            idle(1);
            assertEquals(MONTHS[last.get(Calendar.MONTH)], text(calendar, R.id.tvCurrentMonth));
            assertEquals(String.valueOf(last.get(Calendar.YEAR)), text(calendar, R.id.tvCurrentYear));
            assertFalse(previous.isEnabled());
            assertTrue(next.isEnabled());
        }
        // Leading blank cells fill the weekdays before the 1st. DAY_OF_WEEK runs from 1 for Sunday
        // to 7, so a 30-day month that starts on a Wednesday (4) has 30 + 3 = 33 cells.
        assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH) + last.get(Calendar.DAY_OF_WEEK) - 1, grid.getCount());
        // Going to the earlier month selects its 1st, and even that month's last day is playable.
        assertTrue(selected(calendar, 1));
        int lastDay = last.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertTrue(cell(calendar, lastDay).findViewById(R.id.myImageViewText).isEnabled());

        // Two clicks followed by one idle: the second click must not move past the current month.
        next.performClick();
        next.performClick();
        idle(1);
        assertEquals(MONTHS[today.get(Calendar.MONTH)], text(calendar, R.id.tvCurrentMonth));
        assertFalse(next.isEnabled());
        assertTrue(selected(calendar, today.get(Calendar.DAY_OF_MONTH)));

        // the day highlighted by the arrow is the one played and marked
        previous.performClick();
        // The previous arrow selected the 1st of last month, so the win stores that day's key
        // rather than today's.
        play(calendar, activity);
        winAndClose(activity);
        assertEquals(Arrays.asList(last.get(Calendar.YEAR) + "-" + last.get(Calendar.MONTH) + "-1"),
                GameStorage.loadDailyChallenge().getNames());
    }

    @Test
    public void daysSinceStartCountsWholeDaysAcrossYears() {
        // Months are zero-based, so "2018-6-1" is 1 July and "2018-0-1" is 1 January; 365 - 184 =
        // 181, the days from January to June 2018.
        assertEquals(365, DateUtils.daysSinceStart("2018-6-1"));
        assertEquals(184, DateUtils.daysSinceStart("2018-0-1"));
    }

    @Test
    public void futureDayRefusedAndADayWonTwiceCountedOnce() {
        Calendar today = setToday(15);
        String day = today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-15";
        MainActivity activity = SettingsDialogTest.startWithoutAutoHint().get();
        // Both rounds run on the same activity; each round reopens the calendar and plays and wins
        // the 15th again.
        for (int game = 0; game < 2; game++) {
            Dialog calendar = openCalendar(activity);
            // The 16th lies in the future, so the pick is ignored and the 15th stays selected and
            // is the day dealt.
            pick(calendar, 16);
            assertFalse(selected(calendar, 16));
            assertTrue(selected(calendar, 15));
            play(calendar, activity);
            assertEquals(dealOfDay(day), tableauRanks(activity.getGameState()));
            winAndClose(activity);
            // Winning the same day a second time leaves one stored key and both counts at one.
            assertEquals(Arrays.asList(day), GameStorage.loadDailyChallenge().getNames());
            calendar = ShadowDialog.getLatestDialog();
            assertTrue(text(calendar, R.id.dailyWinMonthCnt).endsWith(" 1"));
            assertTrue(text(calendar, R.id.dailyWinTotalCnt).endsWith(" 1"));
            // Closes the calendar so that the next round's openCalendar starts from the board.
            calendar.findViewById(R.id.tvCancel).performClick();
            idle(1);
        }
    }
}
