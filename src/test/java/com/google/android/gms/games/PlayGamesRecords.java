/*
 * Gives tests read access to what AchievementsClient and LeaderboardsClient recorded: unlocked
 * achievements, achievement steps and leaderboard scores. Each is keyed by player id and item id
 * joined with "/", e.g. "p1/ach1". Every read locks the collection it reads.
 */
package com.google.android.gms.games;

/** Reads what the Play Games stand-in recorded (its records are package-private). */
public class PlayGamesRecords {

    public static boolean unlocked(String playerId, String achievementId) {
        synchronized (AchievementsClient.unlocked) {
            return AchievementsClient.unlocked.contains(playerId + "/" + achievementId);
        }
    }

    public static Integer steps(String playerId, String achievementId) {
        synchronized (AchievementsClient.steps) {
            return AchievementsClient.steps.get(playerId + "/" + achievementId);
        }
    }

    public static Long score(String playerId, String leaderboardId) {
        synchronized (LeaderboardsClient.scores) {
            return LeaderboardsClient.scores.get(playerId + "/" + leaderboardId);
        }
    }
}
