/*
 * Shows an update prompt that sends the user to the store page of a configured package, driven by
 * values read from an AdConfig. checkUpdate picks a mode from the "udtype" value: "3" shows a
 * prompt that cannot be dismissed, "1" a dismissible one, and "2" repeats the dismissible one
 * every minute. The repeat runs through a Timer whose task hands work to a Handler; any other
 * value stops that timer. Nothing is shown when the config names no app. release stops the timer
 * and drops the activity reference.
 */
package com.beltenex.solitaire.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beltenex.solitaire.R;
import com.ads.config.AdConfig;
import org.a.a.util.AppContext;
import org.a.a.util.AppLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateChecker {
    public UpdateChecker(AdConfig config, Activity activity) {
        this.config = config;
        this.activity = activity;
        loadConfig();
    }

    public static void openMarket(String app) {
        String url = "market://details?id=" + app;
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // MATCH_DEFAULT_ONLY limits the results to activities that accept implicit intents for
        // this market URI.
        List<ResolveInfo> appList = AppContext.getAppContext().getPackageManager().queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);

        boolean hasMarket = false;

        for (int i = 0; i < appList.size(); i++) {
            final ResolveInfo info = appList.get(i);
            String pn = info.activityInfo.packageName;

            // Setting the component explicitly sends the intent straight to that store app instead
            // of letting the system pick a handler. The first match wins and the method returns.
            if (pn.equals("com.android.vending")) {
                hasMarket = true;

                Intent hdMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an activity.
                hdMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                hdMarket.setClassName(appList.get(i).activityInfo.packageName, appList.get(i).activityInfo.name);
                try {
                    AppContext.getAppContext().startActivity(hdMarket);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            }
        }

        if (!hasMarket) {
            // This is reached only when no matching store app was found; the https page opens in
            // whatever handles web links.
            String strurl = "https://play.google.com/store/apps/details?id=" + app;
            Intent hdMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(strurl));
            hdMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppContext.getAppContext().startActivity(hdMarket);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public void release() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Nulling the timer lets a later startPeriodicCheck create a new one, since a
            // cancelled Timer cannot schedule again.
            timer = null;
        }
        this.activity = null;
    }

    public void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    public void checkUpdate(final Handler handler) {
        // Both values are re-read here, so each check uses the current config; tight is true when
        // the "rt" value is empty.
        tight = config.getValue("rt").isEmpty();
        updateType = config.getValue("udtype");
        // Without an app id no mode is applied and the timer is left as it is, though the values
        // are still logged.
        if (!TextUtils.isEmpty(config.getApp())) {
            if (updateType.equals("3")) {
                showUpdateDialog(true);
            } else if (updateType.equals("1")) {
                showUpdateDialog(false);
            } else if (updateType.equals("2")) {
                startPeriodicCheck(handler);
            } else if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
        AppLog.logModule("update--ad--" + config.getValue("ad"));
        AppLog.logModule("update--isTight--" + config.getValue("rt"));
        AppLog.logModule("update--app--" + config.getApp());
        AppLog.logModule("update--updateType--" + config.getValue("udtype"));
    }

    public void showUpdateDialog(boolean forceUpdate) {
        // A new dialog is built only when none is on screen, so repeated timer ticks never stack
        // prompts.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View customView = LayoutInflater.from(activity).inflate(R.layout.simple_msg, null);
            ((TextView) customView.findViewById(R.id.tvMsg)).setText(R.string.update_available);
            builder.setView(customView);
            dialog = builder.create();
            View tvOk = customView.findViewById(R.id.tvOk);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarket(config.getApp());
                    dismissDialog(dialog);
                }
            });
            View tvCancel = customView.findViewById(R.id.tvCancel);

            // A forced prompt ignores back presses and outside taps and hides its cancel button.
            // That leaves only OK, which opens the store and then dismisses.
            if (forceUpdate) {
                dialog.setCancelable(false);
                tvCancel.setVisibility(View.GONE);
            } else {
                dialog.setCancelable(true);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(dialog);
                    }
                });
            }
            // The dialog is built even for a finishing activity but is shown only while the
            // activity is not finishing.
            if (!activity.isFinishing())
                dialog.show();
        }
    }

    public void loadConfig() {
        tight = config.getValue("rt").isEmpty();
        updateType = config.getValue("udtype");
    }

    public void startPeriodicCheck(final Handler handler) {
        if (updateType.equals("2")) {
            // The timer is reused across calls, but each call schedules one more repeating task on
            // it.
            if (timer == null) {
                timer = new Timer();
            }
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread; posting to the handler moves
                    // dialog creation onto the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog(false);
                        }
                    });
                }
            };
            // The first run comes after 60,000 ms, then every 60,000 ms until the timer is
            // cancelled.
            timer.schedule(timerTask, 60 * 1000, 60 * 1000);
        }
    }

    public boolean isTight() {
        return tight;
    }

    /**
     * Mode string from the config: "1", "2" or "3" select a prompt style, and other values disable
     * prompting.
     */
    String updateType = "";
    /**
     * True when the config's "rt" value is empty; set by loadConfig and by checkUpdate.
     */
    boolean tight;
    AdConfig config;
    Activity activity;
    TimerTask timerTask;
    Timer timer;

    AlertDialog dialog;
}
