/*
 * Robolectric tests that drive the settings dialog through MainActivity: each test seeds
 * SharedPreferences, starts the activity through StartTest.start, opens settings with the settings
 * button and clicks views inside dialogs. After each click the main looper idles, so posted work
 * and new dialogs are in place before the asserts. Dialogs are found through
 * ShadowDialog.getLatestDialog, so the helper that opens a dialog must run before the lookup that
 * reads it. SoundTest and StatisticsDialogTest reuse the CleanSlate rule together with prefs,
 * startWithoutAutoHint, openSettings and click.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;
import com.beltenex.solitaire.cards.Card;
import com.beltenex.solitaire.game.GameSettings;
import com.beltenex.solitaire.game.GameState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The settings dialog, its switches, levels and buttons, and the rules dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    /**
     * Switch ids in the order the first test walks them; its stored array and seeded preference
     * keys line up index by index with this order: sound, time and moves, orientation, tap move,
     * victory animation, left hand, auto hint.
     */
    static final int[] SWITCHES = {R.id.dialog_sound_switch, R.id.dialog_time_switch, R.id.dialog_orient_switch,
            R.id.dialog_autoon_switch, R.id.dialog_victory_anim, R.id.dialog_left_hand, R.id.dialog_auto_hint};

    /**
     * State that outlives a test in this JVM: GameSettings is a process-wide singleton that would
     * keep an earlier test's preferences (no accessor resets it), and nineoldandroids keeps its
     * running animations per thread, so one left running stalls every later one (busy stays set).
     * Each test starts and ends without them.
     */
    static void cleanSlate() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        try {
            // The private static field is nulled by reflection; if it is renamed, getDeclaredField
            // throws and the test fails with an AssertionError instead of silently keeping old
            // settings.
            java.lang.reflect.Field field = GameSettings.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** cleanSlate before and after each test. */
    static class CleanSlate extends ExternalResource {
        @Override
        protected void before() {
            cleanSlate();
        }

        @Override
        protected void after() {
            cleanSlate();
        }
    }

    /**
     * The rule wraps every test method, so the order in which this class's tests run does not
     * matter.
     */
    @Rule
    public final CleanSlate cleanSlate = new CleanSlate();

    /**
     * Mode 0 is MODE_PRIVATE; this is the file the activity reads under MainActivity.PREFS_NAME,
     * so values committed here before start are the ones it loads.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0);
    }

    /** Starts the app with auto hint off: its clock runs in real time and would start hints mid-test. */
    static ActivityController<MainActivity> startWithoutAutoHint() {
        // commit writes synchronously, so the value is stored before StartTest.start builds the
        // activity.
        prefs().edit().putBoolean("autoHint", false).commit();
        return StartTest.start();
    }

    /**
     * One second of looper time lets the click's posted work create and show the dialog before
     * getLatestDialog reads it.
     */
    static Dialog openSettings(MainActivity activity) {
        activity.findViewById(R.id.btn_setting).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Idles one second after the click so follow-up dialogs and preference writes are in place for
     * the next assert.
     */
    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void switchesShowStoredStatePersistAndTakeEffect() {
        // Seeds sound "0", orientation "1", left hand on and every other switch off; the next
        // lines check that the activity applied them at start.
        prefs().edit().putString("sound_value", "0").putBoolean("timemoves", false).putString("orientation", "1")
                .putBoolean("tapmove", false).putBoolean("victoryAnim", false).putBoolean("autoHint", false)
                .putBoolean("leftHand", true).commit();
        MainActivity activity = StartTest.start().get();
        View timeLabel = activity.findViewById(R.id.time_label);
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.opBar);
        // With time and moves off the time label is invisible, orientation "1" requests portrait,
        // and left hand puts the undo button first in the op bar.
        assertEquals(View.INVISIBLE, timeLabel.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(R.id.llUndo, bar.getChildAt(0).getId());

        Dialog dialog = openSettings(activity);
        // Expected isSelected per SWITCHES index from the seeded values: sound "0" false, time
        // false, orientation "1" true, tap move false, victory false, left hand true, auto hint
        // false.
        boolean[] stored = {false, false, true, false, false, true, false};
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(stored[i], dialog.findViewById(SWITCHES[i]).isSelected());
            // Each click flips the switch with no looper idling, so the preferences checked below
            // are written by the click itself.
            dialog.findViewById(SWITCHES[i]).performClick();
            assertEquals(!stored[i], dialog.findViewById(SWITCHES[i]).isSelected());
        }
        SharedPreferences prefs = prefs();
        // After the flips: sound "1", the booleans true, left hand false, orientation "0", and the
        // live activity follows with visible labels, unspecified orientation and the settings
        // button first.
        assertEquals("1", prefs.getString("sound_value", null));
        assertTrue(prefs.getBoolean("timemoves", false) && prefs.getBoolean("tapmove", false)
                && prefs.getBoolean("victoryAnim", false) && prefs.getBoolean("autoHint", false));
        assertFalse(prefs.getBoolean("leftHand", true));
        assertEquals("0", prefs.getString("orientation", null));
        assertEquals(View.VISIBLE, timeLabel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.move_label).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(R.id.llSettings, bar.getChildAt(0).getId());

        // and back, without idling while auto hint is on: each switch shown so when the dialog opens anew
        for (int i = SWITCHES.length - 1; i >= 0; i--) {
            // Reverse order flips auto hint, the last index, first, so it is off again before
            // click below idles the looper.
            dialog.findViewById(SWITCHES[i]).performClick();
        }
        // The negative button closes settings; reopening builds a new Dialog (assertNotSame), so
        // the states checked next come from preferences, not from kept views.
        click(dialog, R.id.negativeButton);
        assertFalse(dialog.isShowing());
        Dialog again = openSettings(activity);
        assertNotSame(dialog, again);
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(stored[i], again.findViewById(SWITCHES[i]).isSelected());
        }
        // Preferences and the activity are back to the seeded state.
        assertEquals("0", prefs.getString("sound_value", null));
        assertFalse(prefs.getBoolean("timemoves", true) || prefs.getBoolean("tapmove", true)
                || prefs.getBoolean("victoryAnim", true) || prefs.getBoolean("autoHint", true));
        assertTrue(prefs.getBoolean("leftHand", false));
        assertEquals("1", prefs.getString("orientation", null));
        assertEquals(View.INVISIBLE, timeLabel.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(R.id.llUndo, bar.getChildAt(0).getId());
    }

    @Test
    public void levelButtonsStoreLevelAndTheNextDealUsesIt() {
        MainActivity activity = startWithoutAutoHint().get();
        Dialog dialog = openSettings(activity);
        // With no stored level the left button is selected; the right one stores level "2" and
        // opens a separate message dialog, which getLatestDialog now returns.
        assertTrue(dialog.findViewById(R.id.dialog_mode_left).isSelected());
        click(dialog, R.id.dialog_mode_right);
        assertTrue(dialog.findViewById(R.id.dialog_mode_right).isSelected());
        assertFalse(dialog.findViewById(R.id.dialog_mode_left).isSelected());
        assertEquals("2", prefs().getString("level", null));
        Dialog message = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, message);
        assertEquals(activity.getString(R.string.mode_message),
                ((TextView) message.findViewById(R.id.tvMsg)).getText().toString());
        click(message, R.id.tvOk);
        assertFalse(message.isShowing());
        click(dialog, R.id.negativeButton);
        // The running game stays at level 0; the stored level only applies to the next deal.
        assertEquals(0, activity.getGameState().getLevel());

        // New game: play button, then the random option in the dialog it opens, then three seconds
        // for the deal to finish.
        activity.findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(ShadowDialog.getLatestDialog(), R.id.tvRandom);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        GameState state = activity.getGameState();
        assertTrue(state.isHardMode());
        // Suits are gathered from all 10 tableau piles and 5 deal piles; the hard deal holds 4
        // distinct suits.
        Set<Integer> suits = new HashSet<Integer>();
        for (int i = 0; i < 10; i++) {
            for (Card card : state.getTableauPile(i)) {
                suits.add(card.getSuit());
            }
        }
        for (int i = 0; i < 5; i++) {
            for (Card card : state.getFoundationPile(i)) {
                suits.add(card.getSuit());
            }
        }
        assertEquals(4, suits.size());
    }

    @Test
    public void rulesStatisticsAndRemoveAdsButtonsOpenTheirDialogs() {
        MainActivity activity = startWithoutAutoHint().get();
        Dialog settings = openSettings(activity);
        // Rules replaces settings: settings hides while rules shows its title and the spider rules
        // text.
        click(settings, R.id.btnRules);
        Dialog rules = ShadowDialog.getLatestDialog();
        assertFalse(settings.isShowing());
        assertTrue(rules.isShowing());
        assertEquals(activity.getString(R.string.help_rules),
                ((TextView) rules.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.game_rules_spider),
                ((TextView) rules.findViewById(R.id.text_content)).getText().toString());
        click(rules, R.id.negativeButton);
        assertFalse(rules.isShowing());

        // Statistics and the store are each reached from a freshly opened settings dialog and
        // identified by their title text.
        click(openSettings(activity), R.id.btnStatistics);
        Dialog stats = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.statistics),
                ((TextView) stats.findViewById(R.id.title)).getText().toString());
        click(stats, R.id.negativeButton);

        click(openSettings(activity), R.id.tvRmAds);
        Dialog store = ShadowDialog.getLatestDialog();
        assertTrue(store.isShowing());
        assertEquals(activity.getString(R.string.store_title),
                ((TextView) store.findViewById(R.id.title)).getText().toString());
    }
}
