/*
 * Opens the main menu through AppHost and checks where its buttons lead, the what's-new popup, the
 * outside links and the free build's back path. Links to other apps and sites are not started.
 * They are read from host.outside in the order they were asked for, so each test relies on the
 * fresh host that its own instance creates.
 */
package com.evrazo.superbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final AppHost host = new AppHost();

    @Test
    public void eachGameButtonOpensItsScreenAndBackReturns() {
        host.menu();
        int[] buttons = {R.id.memoryBut, R.id.algoritmBut, R.id.arithmeticBut, R.id.observancyBut};
        Class<?>[] screens = {StartMenuActivity.class, ChooseLevelActivity.class,
                ChooseLevelArActivity.class, ChooseLevelObsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Activity screen = host.click(buttons[i]);
            assertEquals(screens[i], screen.getClass());
            screen.onBackPressed();
            // Back from each screen must return to the menu so the next button can be clicked.
            assertTrue(host.follow() instanceof MenuActivity);
        }
    }

    @Test
    public void whatsNewShowsOnlyWhenTheStoredVersionDiffers() {
        host.menu();
        // The looper clock moves 1000 ms, so a delayed popup would have appeared by now.
        AppHost.idleFor(1000);
        assertNull(shadowOf(host.app).getLatestPopupWindow());
        // With no code stored beforehand, the menu stores 1 and shows no news.
        assertEquals(1, Singleton.mSettings.getInt("versioncode", 0));

        // A stored 14, different from the 1 the menu writes, makes the next menu show the news
        // popup and write 1 back.
        Singleton.mSettings.edit().putInt("versioncode", 14).commit();
        host.menu();
        AppHost.idleFor(1000);
        PopupWindow news = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(news.isShowing());
        assertEquals(host.app.getString(R.string.news),
                ((TextView) news.getContentView().findViewById(R.id.newsText)).getText().toString());
        assertEquals(1, Singleton.mSettings.getInt("versioncode", 0));
        news.getContentView().findViewById(R.id.disBut).performClick();
        assertFalse(news.isShowing());
    }

    @Test
    public void moreGamesAndContactsOpenTheirLinks() {
        host.menu();
        host.click(R.id.moreBut);
        host.popup().findViewById(R.id.bt_try3).performClick();
        host.follow();
        assertEquals("market://details?id=com.example.molehunter", host.outside.get(0).getDataString());

        host.click(R.id.copyrightBut);
        host.popup().findViewById(R.id.twitterB).performClick();
        host.follow();
        assertEquals("https://twitter.com/example_studio", host.outside.get(1).getDataString());

        // checkActivities makes Robolectric refuse intents that no installed activity can handle.
        // The mail button then takes its no-client path and shows a toast.
        shadowOf(host.app).checkActivities(true);
        AppHost.idleFor(300);
        host.popup().findViewById(R.id.gmailB).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeBuildBackShowsTheDonatePopupAndClosingItClosesTheMenu() {
        // setSplashed(0) sets the value that dismissing the popup below raises to 2.
        Singleton.setSplashed(0);
        MenuActivity menu = host.menu();
        menu.onBackPressed();
        AppHost.idle();
        // In the free build, Back opens a donate popup with a buy button instead of finishing.
        // Dismissing that popup finishes the menu.
        assertFalse(menu.isFinishing());
        PopupWindow donate = shadowOf(host.app).getLatestPopupWindow();
        assertEquals(View.VISIBLE, donate.getContentView().findViewById(R.id.buyBut).getVisibility());

        donate.dismiss();
        assertTrue(menu.isFinishing());
        assertEquals(2, Singleton.getSplashed());
    }
}
