/*
 * Fills the memory game's high score table by writing rows straight into Singleton.mHighScores,
 * then opens the table from the menu. It checks each row's line, its detail popup and clearing.
 * rating clicks a row and reads the stars from DetailActivity.pw, the static popup the details
 * use. The second test removes the Singleton's private instance to see how the table reacts to
 * missing app state.
 */
package com.evrazo.superbrain;

import static com.evrazo.superbrain.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HighScoreActivityTest {
    private final AppHost host = new AppHost();

    /** Stores a table row: score, right, mistakes, display time, digits, date. */
    static void storeRow(int row, long... values) {
        SharedPreferences.Editor editor = Singleton.mHighScores.edit();
        // Columns go in APP_HS order, so values needs at least six entries.
        for (int j = 0; j < 6; j++) editor.putLong(Singleton.APP_HS[row][j], values[j]);
        editor.commit();
    }

    private static float rating(Activity table, int row) {
        table.findViewById(row).performClick();
        return ((RatingBar) DetailActivity.pw.getContentView().findViewById(R.id.ratingBar)).getRating();
    }

    @Test
    public void rowsShowTheirDetailsAndTheListClearsAfterConfirming() {
        host.menu();
        storeRow(0, 1200, 40, 4, 350, 5, 1000000L);
        storeRow(1, 800, 1, 0, 840, 13, 2000000L);
        host.click(R.id.memoryBut);
        Activity table = host.click(R.id.but_high);
        // The stored digit count shows as a range ending at it and starting two below: 5 gives
        // 3..5, and 13 gives 11..13.
        assertTrue(text(table, R.id.score01).startsWith("1. 1200 [350 ms, 3..5] / "));
        assertTrue(text(table, R.id.score02).startsWith("2. 800 [840 ms, 11..13] / "));
        // Only two rows were stored, so the third line is hidden.
        assertEquals(View.GONE, table.findViewById(R.id.score03).getVisibility());
        assertEquals(View.VISIBLE, table.findViewById(R.id.publicBut).getVisibility());
        assertEquals(View.GONE, table.findViewById(R.id.Button05).getVisibility());

        // (40 - 1.5 * 4) / (13 - 5) = 4.25 gives 4 stars.
        assertEquals(4f, rating(table, R.id.score01), 0f);
        View details = DetailActivity.pw.getContentView();
        assertEquals("1200", text(details, R.id.detScoreText));
        assertEquals("350 ms, 3..5", text(details, R.id.detConfText));
        assertEquals("40", text(details, R.id.detOkText));
        assertEquals("4", text(details, R.id.detBadText));
        details.findViewById(R.id.disBut).performClick();
        // With 13 digits the divisor is zero: a positive mark rates 5.
        assertEquals(5f, rating(table, R.id.score02), 0f);

        table.findViewById(R.id.score01).performLongClick();
        AppHost.idle();
        View confirm = host.popup();
        assertEquals(host.app.getString(R.string.del_alert_message), text(confirm, R.id.confirmExit));
        confirm.findViewById(R.id.yesBut).performClick();
        Activity cleared = host.follow();
        // Confirming restarts the table as a new activity.
        assertNotSame(table, cleared);
        // Reading with a default of -1 and getting 0 shows that the score key holds 0 after
        // clearing rather than being removed.
        assertEquals(0, Singleton.mHighScores.getLong(Singleton.APP_HS[0][0], -1));
        assertEquals(View.GONE, cleared.findViewById(R.id.score01).getVisibility());
        assertEquals(View.GONE, cleared.findViewById(R.id.publicBut).getVisibility());
    }

    @Test
    public void aTableRecreatedWithoutTheAppStateClosesAndOpensTheSplash() throws Exception {
        Field instance = Singleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting the private static instance to null leaves the Singleton with no instance before
        // the table is created.
        instance.set(null, null);
        Activity table = Robolectric.buildActivity(HighScoreActivity.class).setup().get();
        assertTrue(table.isFinishing());
        // The table finishes itself at once and asks for the splash screen instead.
        assertEquals(SplashScreen.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }
}
