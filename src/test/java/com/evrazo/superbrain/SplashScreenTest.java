/*
 * Checks the splash screen. On launch it loads the stored settings into Singleton: sound off gives
 * volume 0, font 2 gives "bo.ttf", and the "id3" flag is set. It also builds the font, sounds and
 * controller. A touch or Back then opens the menu and finishes the splash. The second test shows
 * that the timed move to the menu waits while the splash is stopped and only fires once it is
 * resumed.
 */
package com.evrazo.superbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void splashLoadsTheSettingsThenOpensTheMenuOnATouchOrBack() {
        AppHost host = new AppHost();
        // The preferences are written with commit, which stores them before it returns, so the
        // splash reads these values instead of defaults.
        host.app.getSharedPreferences(Singleton.APP_SETTINGS, Context.MODE_PRIVATE).edit()
                .putBoolean(Singleton.APP_SND, false).putInt(Singleton.APP_FONT, 2).putBoolean("id3", true).commit();

        Activity splash = host.launch();
        assertTrue(splash instanceof SplashScreen);
        assertFalse(Singleton.sound_enable);
        assertEquals(0f, Singleton.volume, 0f);
        assertEquals("bo.ttf", Singleton.game_font_name);
        assertTrue(Singleton.ids[3]);
        assertNotNull(Singleton.font);
        assertNotNull(Singleton.sounds);
        assertNotNull(Singleton.controller);

        AppHost.touch(splash, splash.getWindow().getDecorView());
        assertTrue(host.follow() instanceof MenuActivity);
        assertTrue(splash.isFinishing());

        Activity again = host.launch();
        again.onBackPressed();
        assertTrue(host.follow() instanceof MenuActivity);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aSplashLeftBeforeItsTimeOpensTheMenuOnlyOnceItIsBack() throws InterruptedException {
        AppHost host = new AppHost();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.pause().stop();
        // Waits 3.3 s of real time; while stopped, the splash must start nothing and must not
        // finish.
        Thread.sleep(3300);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());

        // After restart and resume, the same wait is enough for the splash to start MenuActivity
        // and finish itself.
        splash.restart().resume();
        Thread.sleep(3300);
        assertEquals(MenuActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
