package org.common.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.common.core.state.ResumeAdFlag;

/**
 * Registered for ACTION_SCREEN_OFF; marks a resume ad as pending for the activity's onStart.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            ResumeAdFlag.setPending(true);
        }
    }
}
