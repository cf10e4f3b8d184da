/*
 * Checks the settings popup held in SettingsActivity.pw. Over a running memory game the font list
 * is shown. Toggling the numpad and saving stores APP_NUMPAD and swaps the game's keys, so key1
 * reads 7 and key7 reads 1. Picking a font changes game_font_name straight away, but dismissing
 * without saving puts back the saved numpad, font 5 and "wh.ttf". Over the menu alone, the font
 * list and its label stay hidden.
 */
package com.evrazo.superbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final AppHost host = new AppHost();

    /**
     * Opens the popup with the given button, checks that it is showing, and returns its content
     * view so the controls inside can be found.
     */
    private View settings(int configBut) {
        host.click(configBut);
        assertTrue(SettingsActivity.pw.isShowing());
        return SettingsActivity.pw.getContentView();
    }

    @Test
    public void saveKeepsAToggleAndAppliesItToTheGameWhileClosingRevertsIt() {
        host.menu();
        host.click(R.id.memoryBut);
        Activity game = host.click(R.id.Button05);
        assertTrue(game instanceof GameActivity);

        View popup = settings(R.id.configBut);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.scrollView1).getVisibility());
        popup.findViewById(R.id.numpadButton).performClick();
        popup.findViewById(R.id.saveButton).performClick();
        assertFalse(SettingsActivity.pw.isShowing());
        assertTrue(Singleton.mSettings.getBoolean(Singleton.APP_NUMPAD, false));
        assertEquals("7", ((Button) game.findViewById(R.id.key1)).getText().toString());
        assertEquals("1", ((Button) game.findViewById(R.id.key7)).getText().toString());

        popup = settings(R.id.configBut);
        popup.findViewById(R.id.numpadButton).performClick();
        popup.findViewById(R.id.RadioButton02).performClick();
        assertTrue(((RadioButton) popup.findViewById(R.id.RadioButton02)).isChecked());
        assertEquals("ap.ttf", Singleton.game_font_name);
        // Closing without the save button undoes both the numpad toggle and the font choice made
        // since the popup opened.
        SettingsActivity.pw.dismiss();
        assertTrue(Singleton.numpad_enable);
        assertEquals(5, Singleton.game_font);
        assertEquals("wh.ttf", Singleton.game_font_name);
        assertEquals("7", ((Button) game.findViewById(R.id.key1)).getText().toString());

        // A second toggle followed by a save turns the numpad off again, so key1 returns to 1.
        popup = settings(R.id.configBut);
        popup.findViewById(R.id.numpadButton).performClick();
        popup.findViewById(R.id.saveButton).performClick();
        assertFalse(Singleton.mSettings.getBoolean(Singleton.APP_NUMPAD, true));
        assertEquals("1", ((Button) game.findViewById(R.id.key1)).getText().toString());
    }

    @Test
    public void theFontListShowsOnlyOverTheMemoryGame() {
        host.menu();
        View popup = settings(R.id.configBut);
        assertEquals(View.GONE, popup.findViewById(R.id.scrollView1).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.fontText).getVisibility());
    }
}
