/*
 * Writes a fetched config into the "ad_config" prefs with a package and an "udtype", starts the
 * app, and checks the update prompt that results. Type "1" shows a cancelable prompt at start and
 * again at a new game. Type "3" shows one that cannot be cancelled or closed with back. Type "2"
 * shows none at start but one each time the update checker's timer task runs. Each time, Ok opens
 * the store page for the package named in the config.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;

import org.a.a.util.LaunchCounter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.TimerTask;

/** The update prompt by the config's "udtype", from the config the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The store page prefix plus the package named in the config's "app" value.
     */
    static final String PAGE = RateTest.STORE_PAGE + "com.example.newer";

    @Before
    public void setUp() {
        // below the launch count of the recommendation screen, which a new game could open
        LaunchCounter.setLaunchCount(0);
        // Set before the app starts, since the app reads it during its start.
        RateTest.quietSettings(true);
    }

    @After
    public void tearDown() {
        RateTest.quietSettings(false);
    }

    /** The config as last fetched (kept in the prefs "ad_config"), then the app's start. */
    static MainActivity startWithUpdateType(String type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ad_config", 0).edit()
                .putString("json", "{\"app\":\"com.example.newer\",\"udtype\":\"" + type + "\"}").commit();
        return StartTest.start().get();
    }

    static AlertDialog prompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert or the latest one is closed, which lets a test
        // assert that no prompt is shown.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // The message is checked so that some other alert is not taken for the update prompt.
        assertEquals("A new version is available. Update now?",
                ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
        return dialog;
    }

    @Test
    public void optionalPromptAtStartAndNewGame() {
        MainActivity activity = startWithUpdateType("1");
        AlertDialog dialog = prompt();
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel starts nothing.
        assertNull(RateTest.nextStarted());

        // The optional prompt comes back at a new game.
        AdsTest.newGame(activity);
        dialog = prompt();
        dialog.findViewById(R.id.tvOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(PAGE, RateTest.nextStarted().getDataString());
    }

    @Test
    public void forcedPromptCannotBeCancelled() {
        startWithUpdateType("3");
        AlertDialog dialog = prompt();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.tvCancel).getVisibility());
        // A non-cancelable dialog ignores back and stays showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvOk).performClick();
        assertEquals(PAGE, RateTest.nextStarted().getDataString());
    }

    @Test
    public void repeatingPromptEveryMinute() throws Exception {
        MainActivity activity = startWithUpdateType("2");
        // Type "2" shows nothing at start. Its prompt comes only from the timer.
        assertNull(prompt());
        // the prompt comes from a java.util.Timer task every 60 real seconds: run that task
        Field checker = MainActivity.class.getDeclaredField("updateChecker");
        checker.setAccessible(true);
        Object updateChecker = checker.get(activity);
        Field task = updateChecker.getClass().getDeclaredField("timerTask");
        task.setAccessible(true);
        // Two runs, each with a cancel, show that the prompt repeats after being dismissed.
        for (int minute = 1; minute <= 2; minute++) {
            ((TimerTask) task.get(updateChecker)).run();
            // The task runs on the test thread, and idling 100 ms lets the prompt it posts show
            // before it is read.
            RateTest.idle(100);
            AlertDialog dialog = prompt();
            assertTrue(shadowOf(dialog).isCancelable());
            dialog.findViewById(R.id.tvCancel).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
