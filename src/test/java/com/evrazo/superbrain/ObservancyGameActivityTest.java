/*
 * Plays the observancy mode: a field of digits is shown, one digit is blanked, and the player
 * types the missing one. blanked reads the field before ending the look and finds the blank
 * afterwards, so the test always knows the answer. The second test lets the look time out on the
 * looper clock and checks that the timed step stops.
 */
package com.evrazo.superbrain;

import static com.evrazo.superbrain.AppHost.KEYS;
import static com.evrazo.superbrain.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObservancyGameActivityTest {
    private final AppHost host = new AppHost();

    /** Ends the look at the field with a touch; returns the digit that went missing. */
    private static int blanked(Activity game) {
        String field = text(game, R.id.tField);
        AppHost.touch(game, game.findViewById(R.id.key5));
        assertEquals(View.VISIBLE, game.findViewById(R.id.keyboard).getVisibility());
        // The first space in the new field marks the blanked place, and the old field's char there
        // is the digit. "12\n34" becoming "12\n 4" gives index 3 and digit 3, so the field must
        // hold no space before the blank.
        return field.charAt(text(game, R.id.tField).indexOf(' ')) - '0';
    }

    @Test
    public void theBlankedDigitMarksTheLevelDoneAndAnotherFailsTheRound() {
        host.menu();
        host.click(R.id.observancyBut);
        Activity game = host.click(R.id.e1);
        assertEquals(View.VISIBLE, game.findViewById(R.id.tInfo).getVisibility());
        // Touching a key during the intro starts the look, which shows a field of five lines.
        AppHost.touch(game, game.findViewById(R.id.key5));
        assertEquals(View.VISIBLE, game.findViewById(R.id.gameLayout).getVisibility());
        assertEquals(5, text(game, R.id.tField).split("\n").length);

        AppHost.touch(game, game.findViewById(KEYS[blanked(game)]));
        assertEquals(host.app.getString(R.string.st_success), text(game, R.id.statText));
        assertEquals(View.VISIBLE, game.findViewById(R.id.nextBut).getVisibility());
        assertTrue(Singleton.mObservancy.getBoolean("e1", false));

        game = host.click(R.id.restartBut);
        assertEquals(View.VISIBLE, game.findViewById(R.id.gameLayout).getVisibility());
        // (d + 1) % 10 is always a different digit, so the round fails and the keys summary shows.
        AppHost.touch(game, game.findViewById(KEYS[(blanked(game) + 1) % 10]));
        assertEquals(host.app.getString(R.string.wrong), text(game, R.id.statText));
        assertEquals(View.VISIBLE, game.findViewById(R.id.statKeys).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.nextBut).getVisibility());
        assertFalse(Singleton.mObservancy.getBoolean("e2", false));
    }

    @Test
    public void theLookEndsByItselfWhenItsTimeRunsOut() throws InterruptedException {
        host.menu();
        host.click(R.id.observancyBut);
        ObservancyGameActivity game = (ObservancyGameActivity) host.click(R.id.e1);
        AppHost.touch(game, game.findViewById(R.id.key5));
        AppHost.waitUntil(() -> {
            // Each poll advances the looper clock by 40 ms, so the look's timer runs down without
            // a touch.
            AppHost.idleFor(40);
            return text(game, R.id.tField).contains(" ");
        });
        assertEquals(View.VISIBLE, game.findViewById(R.id.keyboard).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.tTime).getVisibility());
        assertFalse(game.uiHandler.hasCallbacks(game.GameStep));
    }
}
