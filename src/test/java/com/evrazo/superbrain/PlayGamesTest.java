/*
 * Drives the menu's Google Games button through the stub sign-in and Play Games clients under
 * Robolectric. A cancelled sign-in shows the error toast and leaves no account, while a result
 * carrying a name fills the name field and opens the achievements screen. A stored game result
 * then unlocks achievement 0, records it in Singleton.ids and the "id0" preference, and submits
 * 800 to the leaderboard. Pressing the button again back on the menu lists the achievement as
 * unlocked, and long presses sign out and clear the sent flag.
 */
package com.evrazo.superbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private final AppHost host = new AppHost();

    /**
     * Returns the newest entry in host.outside, which the asserts read as the latest screen the
     * app asked for; it fails when nothing has been recorded yet.
     */
    private Intent last() {
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void signingInShowsTheNameAndAchievementsAndAnAchievementIsSentOnce() {
        MenuActivity menu = host.menu();
        host.click(R.id.googleGames);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, last().getAction());
        // Cancelling returns no data, and the stub sign-in turns a missing name into a failed
        // task, so the menu shows sign_error and stays signed out.
        shadowOf(menu).receiveResult(last(), Activity.RESULT_CANCELED, null);
        assertEquals(host.app.getString(R.string.sign_error), ShadowToast.getTextOfLatestToast());
        assertNull(GoogleSignIn.getLastSignedInAccount(menu));

        host.click(R.id.googleGames);
        // A result with a name signs Ann in for the rest of the process, and the later silent
        // sign-ins depend on that.
        shadowOf(menu).receiveResult(last(), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInClient.EXTRA_NAME, "Ann"));
        // The stub task posts its listeners to the main thread rather than running them at once,
        // so the name and the achievements intent only appear after the posted work runs.
        AppHost.idle();
        host.follow();
        assertEquals("Ann", menu.nameText.getText().toString());
        assertEquals(AchievementsClient.ACTION_SHOW, last().getAction());

        // A 5-star game unlocks achievement 0 and marks it sent, so it is not sent again.
        HighScoreActivityTest.storeRow(0, 800, 1, 0, 840, 13, 2000000L);
        host.click(R.id.memoryBut);
        Activity table = host.click(R.id.but_high);
        table.findViewById(R.id.score01).performClick();
        AppHost.idle();
        assertTrue(Singleton.ids[0]);
        assertTrue(Singleton.mSettings.getBoolean("id0", false));
        table.findViewById(R.id.publicBut).performClick();
        AppHost.idle();
        host.follow();
        // The stub leaderboard keeps the highest score sent to each board, so the 800 here is the
        // best submitted so far.
        assertEquals(800L, last().getLongExtra(LeaderboardsClient.EXTRA_BEST, 0));

        table.onBackPressed();
        host.follow().onBackPressed();
        menu = (MenuActivity) host.follow();
        menu.findViewById(R.id.googleGames).performClick();
        AppHost.idle();
        host.follow();
        // The stub keeps its unlocked list in a static field, so the id unlocked on the table
        // screen still shows up in this newly built intent.
        assertTrue(last().getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED).contains("ACHIEVEMENT_ID_0"));

        // A long press signs out; signed out, it forgets which achievements were sent.
        menu.findViewById(R.id.googleGames).performLongClick();
        AppHost.idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(menu));
        assertEquals("", menu.nameText.getText().toString());
        menu.findViewById(R.id.googleGames).performLongClick();
        assertFalse(Singleton.mSettings.getBoolean("id0", true));
    }
}
