// Stand-in for Play Games (not the real library): the best score sent to each leaderboard is
// kept in memory, and the leaderboard screen's intent carries it under EXTRA_BEST.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_BEST = "best";
    private static final Map<String, Long> best = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        synchronized (best) {
            best.merge(leaderboardId, score, Math::max);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        synchronized (best) {
            return Task.forResult(new Intent(ACTION_SHOW).putExtra(EXTRA_BEST, best.getOrDefault(leaderboardId, 0L)));
        }
    }
}
