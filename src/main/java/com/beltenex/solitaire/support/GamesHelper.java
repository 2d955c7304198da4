/*
 * Wraps a Google Play Games API client for MainActivity. initClient must run first to build the
 * client and store the activity; after that, connect, the display methods and the update methods
 * can be used. The connection callbacks keep the latest failure result and reconnect whenever the
 * connection is suspended. When not connected, showing achievements or leaderboards tries to
 * resolve the stored failure, while score submissions and achievement increments are skipped.
 */
package com.beltenex.solitaire.support;

import android.content.IntentSender;
import android.os.Bundle;

import com.beltenex.solitaire.activity.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.a.a.util.AppLog;

public class GamesHelper implements GoogleApiClient.ConnectionCallbacks, 
                                    GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient client;
    MainActivity activity;
    /**
     * Holds the latest failure from onConnectionFailed; it stays null until a failure arrives and
     * is not cleared by a later success.
     */
    ConnectionResult connectionResult;

    @Override
    public void onConnected(Bundle bundle) {
        AppLog.logDevGamma("onConnected");

    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLog.logDevGamma("onConnectionSuspended");
        // Requests a new connection at once; connect does nothing if initClient has not run.
        connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        this.connectionResult = connectionResult;
    }

    public void initClient(MainActivity activity){

        // Create the Google Api Client with access to Games
        client = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES).build();
        this.activity = activity;
    }

    public void connect(){
        if (client != null) {
            client.connect();
        }
    }

    /**
     * Requires initClient to have run, since client is dereferenced here without a null check.
     */
    public void disconnect(){
        if (client.isConnected()) {
            client.disconnect();
        }
    }

    /**
     * With fixIt true and no connection, a resolution is attempted from the stored failure, yet
     * the method still returns false, so the caller's action is skipped this time.
     */
    public boolean ensureConnected(boolean fixIt) {
        if (client != null && client.isConnected()) {
            return true;
        }else {
            if (fixIt) {
                resolveConnectionFailure();
            }
            AppLog.logDevGamma("check failed");
            return false;
        }
    }

    private void resolveConnectionFailure() {
        if (connectionResult != null) {
            if (connectionResult.hasResolution()) {
                try {
                    // Starts the resolution flow on the stored activity with request code 5001,
                    // the same code the display methods use.
                    connectionResult.startResolutionForResult(activity, 5001);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {
                // When no resolution exists, the error code is used both as the error to show and
                // as the dialog's request code.
                int errorCode = connectionResult.getErrorCode();
                GoogleApiAvailability.getInstance().showErrorDialogFragment(
                        activity, errorCode, errorCode);
            }
        }
    }

    public void showAchievements(){
        if (ensureConnected(true)) {
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(client), 5001);
        }
    }

    public void showLeaderboards(){
        if (ensureConnected(true)) {
            activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(client), 5001);
        }
    }

    public void submitScore(String LeaderBoardID, long score) {
        // Passing false means a missing connection never opens resolution UI; the score is simply
        // not sent.
        if (ensureConnected(false)) {
            Games.Leaderboards.submitScore(client, LeaderBoardID, score);
        }
    }

    public void incrementAchievement(String achievementID, int steps) {
        // As with submitScore, an increment made while disconnected is dropped.
        if (ensureConnected(false)) {
            AppLog.logDevGamma("Do increment: " + achievementID);
            Games.Achievements.increment(client, achievementID, steps);
        }
    }
}
