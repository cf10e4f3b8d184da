/*
 * Checks the algorithm puzzle mode under Robolectric. AppHost starts each activity the app asks
 * for and keeps intents meant for other apps in host.outside. The first test writes done flags
 * straight into the preference objects, reopens a chooser from the menu and tells open levels from
 * locked ones by whether their view has click listeners. The second plays levels 1-1 and 1-2 on
 * the keypad and follows the result back to the chooser. The third reads the game's level tables
 * by reflection and runs the answer formula over every argument each level allows.
 */
package com.evrazo.superbrain;

import static com.evrazo.superbrain.AppHost.KEYS;
import static com.evrazo.superbrain.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmGameActivityTest {
    private final AppHost host = new AppHost();

    /** Types a number on the game's keypad, then OK. */
    static void answer(Activity game, int number) {
        // Each digit char minus '0' indexes KEYS, so 24 touches key2 and then key4. The number
        // must not be negative, because a '-' would give a negative index.
        for (char c : String.valueOf(number).toCharArray()) AppHost.touch(game, game.findViewById(KEYS[c - '0']));
        AppHost.touch(game, game.findViewById(R.id.keyOk));
    }

    /** Opens a chooser from the menu with the first levels done; checks which levels open. */
    private void check(int chooser, SharedPreferences progress, String[] keys, int done, int[] open, int[] locked) {
        // Clearing first keeps flags from an earlier call out of this one. Then exactly the first
        // done keys are marked, and commit writes them before the chooser opens.
        SharedPreferences.Editor editor = progress.edit().clear();
        for (int i = 0; i < done; i++) editor.putBoolean(keys[i], true);
        editor.commit();
        Activity screen = host.click(chooser);
        for (int i : open) assertTrue(keys[i], level(screen, keys[i]).hasOnClickListeners());
        for (int i : locked) assertFalse(keys[i], level(screen, keys[i]).hasOnClickListeners());
        // Going back and following puts the menu in front again, which the next call needs because
        // it opens its chooser with a menu button.
        screen.onBackPressed();
        host.follow();
    }

    private View level(Activity chooser, String key) {
        // A level's view id has the same name as its preference key, so "e1" finds R.id.e1.
        return chooser.findViewById(host.app.getResources().getIdentifier(key, "id", host.app.getPackageName()));
    }

    @Test
    public void levelsOpenOnePastTheDoneOnesAndTiersOpenAfterEnoughAreDone() {
        host.menu();
        String[] levels = Singleton.APP_LEVEL, obs = Singleton.APP_LEVEL_OBS;
        // With nothing done, indices 0 and 1 are open. With seven done, index 8 is open and 9
        // stays locked.
        check(R.id.algoritmBut, Singleton.mAlgorithm, levels, 0, new int[]{0, 1}, new int[]{2, 12});
        check(R.id.algoritmBut, Singleton.mAlgorithm, levels, 7, new int[]{8}, new int[]{9, 12});
        // Eight done opens 12 and 13 while 14 and 24 stay locked. Sixteen and twenty-four done do
        // the same at 24 and 36.
        check(R.id.algoritmBut, Singleton.mAlgorithm, levels, 8, new int[]{12, 13}, new int[]{14, 24});
        check(R.id.algoritmBut, Singleton.mAlgorithm, levels, 16, new int[]{24, 25}, new int[]{26, 36});
        check(R.id.algoritmBut, Singleton.mAlgorithm, levels, 24, new int[]{36, 37}, new int[]{38});
        // The observancy chooser opens its later levels at 8, 16 and 24, after six, twelve and
        // eighteen are done.
        check(R.id.observancyBut, Singleton.mObservancy, obs, 5, new int[]{6}, new int[]{7, 8});
        check(R.id.observancyBut, Singleton.mObservancy, obs, 6, new int[]{8, 9}, new int[]{10, 16});
        check(R.id.observancyBut, Singleton.mObservancy, obs, 12, new int[]{16, 17}, new int[]{18, 24});
        check(R.id.observancyBut, Singleton.mObservancy, obs, 18, new int[]{24, 25}, new int[]{26});
    }

    @Test
    public void freeBuildShowsOnlyTheEasyTierAndARightAnswerMarksTheLevelDone() {
        host.menu();
        Activity chooser = host.click(R.id.algoritmBut);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.horizontalView1).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.horizontalView2).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.naBut1).getVisibility());
        chooser.findViewById(R.id.naBut1).performClick();
        // follow moves the store intent into host.outside because its target is another package.
        // It is the first foreign intent of this test, hence index 0.
        host.follow();
        assertEquals("market://details?id=com.example.superbrainext", host.outside.get(0).getDataString());

        Activity game = host.click(R.id.e1);
        assertEquals(host.app.getString(R.string.st_level) + " 1-1", text(game, R.id.tLevel));
        AppHost.touch(game, game.findViewById(R.id.tInfo));
        assertEquals(View.VISIBLE, game.findViewById(R.id.keyboard).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.keyOk).getVisibility());
        // Level 1's rule doubles the number.
        answer(game, 2 * Integer.parseInt(text(game, R.id.tArgs4)));
        assertEquals(host.app.getString(R.string.st_success), text(game, R.id.statText));
        assertEquals(View.VISIBLE, game.findViewById(R.id.nextBut).getVisibility());
        assertTrue(Singleton.mAlgorithm.getBoolean("e1", false));

        game = host.click(R.id.nextBut);
        assertEquals(host.app.getString(R.string.st_level) + " 1-2", text(game, R.id.tLevel));
        assertEquals(View.VISIBLE, game.findViewById(R.id.gameLayout).getVisibility());
        // Level 2's rule triples it; a wrong answer shows the right one, then the summary.
        int right = 3 * Integer.parseInt(text(game, R.id.tArgs4));
        answer(game, right + 1);
        assertEquals(0xFFFF0000, ((TextView) game.findViewById(R.id.tRes4)).getCurrentTextColor());
        // idleFor advances the main looper's clock, so each 2000 ms step runs the delayed posts:
        // first the right answer appears in tRes4, then the summary.
        AppHost.idleFor(2000);
        assertEquals(String.valueOf(right), text(game, R.id.tRes4));
        AppHost.idleFor(2000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.statistic).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.nextBut).getVisibility());
        assertFalse(Singleton.mAlgorithm.getBoolean("e2", false));

        game.onBackPressed();
        chooser = host.follow();
        assertTrue(chooser instanceof ChooseLevelActivity);
        // With one level done, indices 1 and 2 (e2 and e3) are open. This is the same rule the
        // first test checks with nothing done.
        assertTrue(chooser.findViewById(R.id.e3).hasOnClickListeners());
    }

    @Test
    public void everyLevelsAnswerIsANumberTheKeypadCanType() throws Exception {
        AlgorithmGameActivity game = Robolectric.buildActivity(AlgorithmGameActivity.class).get();
        Field rangeField = AlgorithmGameActivity.class.getDeclaredField("alg_lev_range");
        Field countField = AlgorithmGameActivity.class.getDeclaredField("alg_lev_count");
        // The formula is static, so it is invoked with a null target. It takes no level argument,
        // so the loop sets Singleton.alg_current_level before each level.
        Method formula = AlgorithmGameActivity.class.getDeclaredMethod("getResultOfAlgorithm", byte.class, byte.class, byte.class);
        rangeField.setAccessible(true);
        countField.setAccessible(true);
        formula.setAccessible(true);
        byte[][] ranges = (byte[][]) rangeField.get(game);
        byte[] counts = (byte[]) countField.get(game);
        for (int level = 0; level < 48; level++) {
            Singleton.alg_current_level = level;
            byte[] r = ranges[level];
            int n = counts[level];
            // Unused arguments stay at 0. For a one-argument level the b and c loops each run once
            // with 0, so every combination is tried exactly once.
            for (int a = r[0]; a <= r[1]; a++)
                for (int b = n > 1 ? r[2] : 0; b <= (n > 1 ? r[3] : 0); b++)
                    for (int c = n > 2 ? r[4] : 0; c <= (n > 2 ? r[5] : 0); c++) {
                        int answer = (int) formula.invoke(null, (byte) a, (byte) b, (byte) c);
                        // A negative answer could not be typed on the digit-only keypad. The
                        // message gives the 1-based level and the arguments.
                        assertTrue("level " + (level + 1) + ": " + a + "," + b + "," + c, answer >= 0);
                    }
        }
    }
}
