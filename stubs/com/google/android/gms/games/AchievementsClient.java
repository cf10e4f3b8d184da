// Stand-in for Play Games (not the real library): unlocked achievements are kept in memory, and
// the achievements screen's intent lists them under EXTRA_UNLOCKED.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class AchievementsClient {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";
    private static final ArrayList<String> unlocked = new ArrayList<>();

    public Task<Void> unlockImmediate(String id) {
        synchronized (unlocked) {
            if (!unlocked.contains(id)) unlocked.add(id);
        }
        return Task.forResult(null);
    }

    public Task<Intent> getAchievementsIntent() {
        synchronized (unlocked) {
            return Task.forResult(new Intent(ACTION_SHOW).putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(unlocked)));
        }
    }
}
