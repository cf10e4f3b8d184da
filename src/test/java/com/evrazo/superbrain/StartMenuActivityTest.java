/*
 * Checks the memory game's setup screen. Its two seek bars drive the labels: progress 15 shows
 * 2040 and progress 8 shows "10..12", compared with 840 and "3..5" by default. Button05 saves the
 * two values as APP_LAT and APP_NUM and starts GameActivity. Leaving the game by Back and the yes
 * button returns to a setup screen that shows the saved values.
 */
package com.evrazo.superbrain;

import static com.evrazo.superbrain.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartMenuActivityTest {
    @Test
    public void seekBarsLabelAndSaveTheGameSettingsThenStartStartsTheGame() {
        AppHost host = new AppHost();
        host.menu();
        Activity setup = host.click(R.id.memoryBut);
        assertEquals("840", text(setup, R.id.textView1));
        assertEquals("3..5", text(setup, R.id.textView2));

        ((SeekBar) setup.findViewById(R.id.seekBar1)).setProgress(15);
        ((SeekBar) setup.findViewById(R.id.seekBar2)).setProgress(8);
        assertEquals("2040", text(setup, R.id.textView1));
        assertEquals("10..12", text(setup, R.id.textView2));

        assertTrue(host.click(R.id.Button05) instanceof GameActivity);
        assertEquals(15, Singleton.mSettings.getInt(Singleton.APP_LAT, 0));
        assertEquals(8, Singleton.mSettings.getInt(Singleton.APP_NUM, 0));

        // In the game, Back raises a confirmation popup, and its yes button leaves the game.
        host.front().onBackPressed();
        AppHost.idle();
        host.popup().findViewById(R.id.yesBut).performClick();
        setup = host.follow();
        assertEquals(15, ((SeekBar) setup.findViewById(R.id.seekBar1)).getProgress());
        assertEquals("10..12", text(setup, R.id.textView2));
    }
}
