/*
 * Launches the app through AppHost and prints each screen's class name and visible texts, along
 * with whether AppHost.service was set by the launch. It asserts nothing, and the tap fails if the
 * first screen has no tv_aty_guide button.
 */
package com.lanrarel;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app inside Robolectric as the phone would prints what the first screen shows, then taps its
 * button and prints the next screen:
 * mvn -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void start() {
        AppHost.phone();
        Activity first = AppHost.launch();
        print(first);
        System.out.println("ForUService running: " + (AppHost.service != null));
        first.findViewById(R.id.tv_aty_guide).performClick();
        print(AppHost.next(first));
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
