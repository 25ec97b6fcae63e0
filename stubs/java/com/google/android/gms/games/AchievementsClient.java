// Stand-in for Play Games' AchievementsClient: unlocks and steps are kept in memory per player id.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unlocks and steps stay only in this process's static memory, unlike Play Games, which records
 * them on its servers.
 */
public class AchievementsClient {

    public static final String ACTION_ACHIEVEMENTS = "stub.google.ACHIEVEMENTS";

    /** Keys are "playerId/achievementId". */
    static final Set<String> unlocked = new HashSet<>();
    static final Map<String, Integer> steps = new HashMap<>();

    private final String playerId;

    AchievementsClient(String playerId) {
        this.playerId = playerId;
    }

    public void unlock(String achievementId) {
        synchronized (unlocked) {
            unlocked.add(playerId + "/" + achievementId);
        }
    }

    public void increment(String achievementId, int numSteps) {
        synchronized (steps) {
            Integer current = steps.get(playerId + "/" + achievementId);
            steps.put(playerId + "/" + achievementId, (current == null ? 0 : current) + numSteps);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent(ACTION_ACHIEVEMENTS));
    }
}
