/*
 * Stand-in for Google Play Games services, which no registry here serves: the Games entry point
 * with its achievements and leaderboards clients. Like the real ones, each call needs a connected
 * GoogleApiClient and throws IllegalStateException otherwise; the stand-in client never connects.
 * The screens are asked for by the Play Games intent actions; scores and achievement steps have
 * no server to go to.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final AchievementsClient Achievements = new AchievementsClient();
    public static final LeaderboardsClient Leaderboards = new LeaderboardsClient();

    private Games() {
    }

    static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class AchievementsClient {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            checkConnected(client);
        }
    }

    public static final class LeaderboardsClient {
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
        }
    }
}
