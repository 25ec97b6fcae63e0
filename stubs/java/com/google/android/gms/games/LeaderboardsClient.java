// Stand-in for Play Games' LeaderboardsClient: submitted scores are kept in memory per player id.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    public static final String ACTION_LEADERBOARD = "stub.google.LEADERBOARD";

    /** Keys are "playerId/leaderboardId"; the last submitted score is kept. */
    static final Map<String, Long> scores = new HashMap<>();

    private final String playerId;

    LeaderboardsClient(String playerId) {
        this.playerId = playerId;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (scores) {
            scores.put(playerId + "/" + leaderboardId, score);
        }
    }

    /** The Intent carries the board's id as extra google_leaderboard_id. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(new Intent(ACTION_LEADERBOARD).putExtra("google_leaderboard_id", leaderboardId));
    }
}
