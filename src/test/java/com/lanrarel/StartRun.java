package com.lanrarel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app inside Robolectric as the phone would and prints what the first screen shows:
 * mvn -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void start() {
        AppHost.phone();
        android.app.Activity first = AppHost.launch();
        System.out.println("Screen: " + first.getClass().getSimpleName());
        for (String text : AppHost.texts(first)) {
            System.out.println("  " + text);
        }
        System.out.println("ForUService running: " + (AppHost.service != null));
    }
}
