// Stand-in for Google Play Games' achievements (com.google.android.gms.games.achievement.Achievements). It keeps the
// signed-in player's unlocked achievement ids in {@link #unlocked}; the screen is an intent to Play Games.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashSet;
import java.util.Set;

public class Achievements {
    public static final Set<String> unlocked = new HashSet<>();

    public void unlock(GoogleApiClient client, String achievementId) {
        Games.checkConnected(client);
        synchronized (unlocked) {
            unlocked.add(achievementId);
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
    }
}
