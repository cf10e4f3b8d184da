package com.evrazo.superbrain;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone's launcher does and prints each screen it shows: the splash screen,
 * then, after the splash's own delay, the main menu. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        AppHost host = new AppHost();
        show(host.launch());
        show(host.waitReal(3500));
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(AppHost.texts(activity.getWindow().getDecorView()));
    }
}
