/*
 * Plays the arithmetic mode from the menu, answering whatever task the screen shows, then calls
 * the private result rule by reflection. task reads both operands and the operator off the screen
 * and computes the expected answer, so the test never needs the game's numbers in advance.
 */
package com.evrazo.superbrain;

import static com.evrazo.superbrain.AlgorithmGameActivityTest.answer;
import static com.evrazo.superbrain.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ArithmeticGameActivityTest {
    private final AppHost host = new AppHost();

    private static int task(Activity game) {
        int a = Integer.parseInt(text(game, R.id.tArg1)), b = Integer.parseInt(text(game, R.id.tArg2));
        // Any operator text other than "+" is treated as subtraction.
        return text(game, R.id.tOp).equals("+") ? a + b : a - b;
    }

    @Test
    public void freeBuildSellsStagesTwoAndThreeAndAnswersClimbUntilAWrongOne() {
        host.menu();
        Activity chooser = host.click(R.id.arithmeticBut);
        assertEquals("", text(chooser, R.id.rec0));
        // In the free build the second stage opens a buy popup instead of a game, and its button
        // sends a store intent to host.outside.
        host.click(R.id.but2);
        View buy = host.popup();
        assertEquals(host.app.getString(R.string.na_level), ((TextView) buy.findViewById(R.id.naText)).getText().toString());
        buy.findViewById(R.id.buyBut).performClick();
        host.follow();
        assertEquals("market://details?id=com.example.superbrainext", host.outside.get(0).getDataString());

        Activity game = host.click(R.id.but1);
        assertEquals("Level 1\nRecord 0", text(game, R.id.tLevel));
        int right = task(game);
        answer(game, right);
        // After a right answer, that result becomes the next task's first operand.
        assertEquals(String.valueOf(right), text(game, R.id.tArg1));
        answer(game, task(game));
        assertEquals("Level 3\nRecord 2", text(game, R.id.tLevel));
        // Two right answers reach level 3 and store a record of 2 under "s1", which the chooser
        // later shows in rec0.
        assertEquals(2, Singleton.mArithmetic.getInt("s1", 0));

        right = task(game);
        answer(game, right + 1);
        assertEquals(Color.RED, ((TextView) game.findViewById(R.id.tRes)).getCurrentTextColor());
        AppHost.idleFor(2000);
        assertEquals(String.valueOf(right), text(game, R.id.tRes));
        AppHost.idleFor(2000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.statistic).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.keyboard).getVisibility());

        game.onBackPressed();
        chooser = host.follow();
        assertTrue(chooser instanceof ChooseLevelArActivity);
        assertEquals("2", text(chooser, R.id.rec0));
    }

    @Test
    public void resultsOutsideZeroTo999OrWithARemainderAreRefused() throws Exception {
        Method result = ArithmeticGameActivity.class.getDeclaredMethod("getResult", int.class, int.class, byte.class);
        result.setAccessible(true);
        // Op 0 gives 999 for 990 and 9 but refuses 990 and 10, whose 1000 leaves 0..999. Op 1
        // gives 0 for 7 and 7 and refuses 7 and 8.
        assertEquals(999, result.invoke(null, 990, 9, (byte) 0));
        assertEquals(-1, result.invoke(null, 990, 10, (byte) 0));
        assertEquals(0, result.invoke(null, 7, 7, (byte) 1));
        assertEquals(-1, result.invoke(null, 7, 8, (byte) 1));
        assertEquals(-1, result.invoke(null, 100, 10, (byte) 2));
        // Op 3 gives 4 for 8 and 2. It refuses 8 and 3 for the remainder, and 8 and 0 with -1
        // rather than an exception.
        assertEquals(4, result.invoke(null, 8, 2, (byte) 3));
        assertEquals(-1, result.invoke(null, 8, 3, (byte) 3));
        assertEquals(-1, result.invoke(null, 8, 0, (byte) 3));
    }
}
