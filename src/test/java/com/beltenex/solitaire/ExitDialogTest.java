/*
 * Checks the back key's quit prompt on MainActivity. pressBack sends a full key press, and the
 * test answers with cancel and expects the activity to keep running. It then answers a second
 * prompt with ok and expects the activity to finish.
 */
package com.beltenex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.beltenex.solitaire.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Back asks whether to quit; no stays, yes finishes. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    static void pressBack(MainActivity activity) {
        // Both the down and the up event are sent, as in a real key press, so the back handling
        // fires whichever of the two it listens for.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Rule
    public final SettingsDialogTest.CleanSlate cleanSlate = new SettingsDialogTest.CleanSlate();

    @Test
    public void backAsksThenNoStaysAndYesFinishes() {
        MainActivity activity = StartTest.start().get();
        pressBack(activity);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The message is compared with the quit string resource rather than literal text, so the
        // check holds in any locale.
        assertEquals(activity.getString(R.string.quit), ((TextView) ask.findViewById(R.id.tvMsg)).getText().toString());
        SettingsDialogTest.click(ask, R.id.tvCancel);
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        SettingsDialogTest.click(ShadowDialog.getLatestDialog(), R.id.tvOk);
        assertTrue(activity.isFinishing());
    }
}
