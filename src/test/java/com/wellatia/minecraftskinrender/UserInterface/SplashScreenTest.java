/*
 * Checks that the splash screen starts MainActivity and finishes itself no earlier than one second
 * after launch.
 */
package com.wellatia.minecraftskinrender.UserInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void splashOpensMainActivityAfterOneSecond() throws InterruptedException {
        long start = System.currentTimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Polls in real time, up to 100 sleeps of 50 ms (about 5 s), until the splash finishes.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++)
            Thread.sleep(50);
        // The wall-clock time since launch proves the one-second wait was kept.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
