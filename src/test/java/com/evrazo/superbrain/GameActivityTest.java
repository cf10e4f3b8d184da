/*
 * Plays the memory sequence game with two GameActivity instances side by side: one started from
 * StartMenuActivity through AppHost and one built directly. Each test reads a sequence from tMain
 * while it shows and types it back on the keypad. earned rebuilds a finished sequence's score from
 * the game's own getResult, so the checks follow its scoring without fixed numbers. Waits happen
 * in real time through AppHost.waitUntil, and the high score table is read from
 * Singleton.mHighScores, which the games write.
 */
package com.evrazo.superbrain;

import static com.evrazo.superbrain.AppHost.KEYS;
import static com.evrazo.superbrain.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private final AppHost host = new AppHost();

    private static void type(Activity game, String digits) {
        for (char c : digits.toCharArray()) AppHost.touch(game, game.findViewById(KEYS[c - '0']));
    }

    /** Waits for each game to show a new sequence and hide it again; returns the sequences. */
    private String[] nextSequences(Activity... games) throws InterruptedException {
        String read = host.app.getString(R.string.info_read), write = host.app.getString(R.string.info_write);
        String[] shown = new String[games.length];
        // Polled until every game has been seen in the read phase and has moved on to write. tMain
        // is captured while info says read, so it holds the sequence just shown.
        AppHost.waitUntil(() -> {
            boolean hidden = true;
            for (int i = 0; i < games.length; i++) {
                String info = text(games[i], R.id.tInfo);
                if (info.equals(read)) shown[i] = text(games[i], R.id.tMain);
                hidden &= shown[i] != null && info.equals(write);
            }
            return hidden;
        });
        return shown;
    }

    /** What a finished sequence earns: each digit by its position, then the sequence bonus. */
    private static int earned(GameActivity game, int length) {
        // For a length of 3 this sums getResult(3, true), the sequence bonus, with getResult(1,
        // false) through getResult(3, false), one for each digit position.
        int score = game.getResult(length, true);
        for (int i = 1; i <= length; i++) score += game.getResult(i, false);
        return score;
    }

    private static long best(int row) {
        return Singleton.mHighScores.getLong(Singleton.APP_HS[row][0], 0);
    }

    @Test
    public void roundsScoreDigitsAndSequencesThenTheSummaryAndTheTableTakeThem() throws InterruptedException {
        host.menu();
        Activity setup = host.click(R.id.memoryBut);
        ((SeekBar) setup.findViewById(R.id.seekBar1)).setProgress(15);
        ((SeekBar) setup.findViewById(R.id.seekBar2)).setProgress(0);
        GameActivity mistaken = (GameActivity) host.click(R.id.Button05);
        // Built outside AppHost, so the host never follows what it starts and its state is only
        // read directly.
        GameActivity flawless = Robolectric.buildActivity(GameActivity.class).setup().get();

        // A game restarted with no score writes nothing to the table.
        GameActivity empty = Robolectric.buildActivity(GameActivity.class).setup().get();
        empty.findViewById(R.id.restartBut).performClick();
        // Taking the restart intent off the queue keeps a later follow from starting it.
        shadowOf(host.app).getNextStartedActivity();
        Thread.sleep(300);
        assertEquals(0, best(0));
        assertEquals(0L, (long) Singleton.getInstance().getLastScoreTime());

        // A touch during the countdown shortens it.
        AppHost.touch(mistaken, mistaken.findViewById(R.id.tInfo));
        AppHost.touch(flawless, flawless.findViewById(R.id.tInfo));

        String[] first = nextSequences(mistaken, flawless);
        type(mistaken, first[0].substring(0, 1));
        // Each typed digit shows its points at once, here for position 1.
        assertEquals("+" + mistaken.getResult(1, false), text(mistaken, R.id.tAddScore));
        type(mistaken, first[0].substring(1));
        type(flawless, first[1]);
        int scoreOfMistaken = earned(mistaken, first[0].length());
        int digitsOfFlawless = earned(flawless, first[1].length());
        // Waits for the shown score to reach the sum for the whole sequence.
        AppHost.waitUntil(() -> text(mistaken, R.id.tScore).equals(String.valueOf(scoreOfMistaken)));

        String digits = nextSequences(mistaken)[0];
        // (d + 1) % 10 always differs from d, with 9 becoming 0, so this is a sure mistake. The
        // right digit then appears in parentheses, and tAddScore shows [1].
        type(mistaken, String.valueOf((digits.charAt(0) - '0' + 1) % 10));
        assertEquals("(" + digits.charAt(0) + ")", text(mistaken, R.id.tMain));
        assertEquals("[1]", text(mistaken, R.id.tAddScore));

        // Back while the game runs asks first; No keeps playing.
        mistaken.onBackPressed();
        AppHost.idle();
        PopupWindow confirm = shadowOf(host.app).getLatestPopupWindow();
        // No closes the confirm popup and leaves the game running.
        confirm.getContentView().findViewById(R.id.noBut).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(mistaken.isFinishing());

        AppHost.waitUntil(() -> mistaken.findViewById(R.id.statistic).getVisibility() == View.VISIBLE
                && flawless.findViewById(R.id.statistic).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mistaken.findViewById(R.id.keyboard).getVisibility());
        assertTrue(text(mistaken, R.id.statText).startsWith(host.app.getString(R.string.info_end)));
        // The summary text ends in " 1", matching the one mistake made.
        assertTrue(text(mistaken, R.id.statText).endsWith(" 1"));
        // The end bonus goes only to a round with no mistakes.
        assertEquals(String.valueOf(scoreOfMistaken), text(mistaken, R.id.tScore));
        // getResult(-1, true) is the end bonus, which only the flawless round gets on top of its
        // digit and sequence points.
        int scoreOfFlawless = digitsOfFlawless + flawless.getResult(-1, true);
        assertEquals(String.valueOf(scoreOfFlawless), text(flawless, R.id.tScore));

        // The rows show up only after the summary, so the second row is awaited first. The higher
        // score is in row 0, the lower in row 1, and row 2 is empty.
        AppHost.waitUntil(() -> best(1) != 0);
        assertEquals(Math.max(scoreOfMistaken, scoreOfFlawless), best(0));
        assertEquals(Math.min(scoreOfMistaken, scoreOfFlawless), best(1));
        assertEquals(0, best(2));
        // Restarting after the summary adds no second row for the same game.
        flawless.findViewById(R.id.restartBut).performClick();
        shadowOf(host.app).getNextStartedActivity();
        Thread.sleep(300);
        assertEquals(0, best(2));

        // Once the round is over, Back leaves at once.
        mistaken.onBackPressed();
        AppHost.idle();
        // The latest popup is still the earlier confirm, so no new one was shown. The host then
        // follows back to StartMenuActivity, where this game was started.
        assertSame(confirm, shadowOf(host.app).getLatestPopupWindow());
        assertTrue(host.follow() instanceof StartMenuActivity);
    }

    @Test
    public void aGameBroughtBackByANewIntentStartsOver() throws InterruptedException {
        host.menu();
        ActivityController<GameActivity> reused = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = reused.get();
        AppHost.touch(game, game.findViewById(R.id.tInfo));
        // Waiting for the read phase puts the game mid-round before the new intent arrives.
        AppHost.waitUntil(() -> text(game, R.id.tInfo).equals(host.app.getString(R.string.info_read)));

        reused.newIntent(new Intent(host.app, GameActivity.class));
        // The new intent resets the game: the keyboard is hidden again, and a touch starts a
        // countdown that shows it with the next sequence.
        assertEquals(View.GONE, game.findViewById(R.id.keyboard).getVisibility());
        AppHost.touch(game, game.findViewById(R.id.tInfo));
        AppHost.waitUntil(() -> text(game, R.id.tInfo).equals(host.app.getString(R.string.info_read)));
        assertEquals(View.VISIBLE, game.findViewById(R.id.keyboard).getVisibility());
    }
}
