// Stand-in for Google Play Games' leaderboards (com.google.android.gms.games.leaderboard.Leaderboards). It keeps
// the signed-in player's best score per leaderboard in {@link #scores}; the screens are intents to Play Games.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final Map<String, Long> scores = new HashMap<>();

    public interface LoadPlayerScoreResult extends com.google.android.gms.common.api.Result {
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        // The leaderboard id, span and collection are ignored and the result has no score, unlike
        // Play Games, whose result also gives getScore().
        final Status status = new Status(client.hasConnectedApi(Games.API) ? GamesStatusCodes.STATUS_OK
                : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Games.checkConnected(client);
        synchronized (scores) {
            Long best = scores.get(leaderboardId);
            // This keeps one highest score overall, while Play Games keeps a best for each time
            // span in the board's own order.
            if (best == null || score > best) {
                scores.put(leaderboardId, score);
            }
        }
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        Games.checkConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").setPackage("com.google.android.gms")
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.gms");
    }
}
