/*
 * Checks LifetimeTimer, which hands values to its listener once their lifetimes are over. Values
 * added with lifetimes 300, 100 and 0 must come back shortest first, and the timer must end with
 * no entries. A second test checks that adding the same observer twice, or removing it twice,
 * throws.
 */
package com.synolin.utilities.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifetimeTimerTest {

    @Test
    public void valuesExpireInTheOrderOfTheirLifetimes() throws Exception {
        LifetimeTimer<String> timer = new LifetimeTimer<String>();
        final List<String> expired = new ArrayList<String>();
        timer.setListener(new LifetimeListener<String>() {
            @Override
            public void lifetimeIsOver(String value) {
                expired.add(value);
            }
        });
        // Values are added in the reverse of their expiry order, so the assertion checks ordering
        // by lifetime rather than by insertion.
        timer.add("late", 300);
        timer.add("early", 100);
        timer.add("gone", 0);

        // Each round sleeps 20 ms and advances the main looper's clock by the same amount, so
        // delayed callbacks come due. The five-second cap ends the loop if they never do.
        long end = System.currentTimeMillis() + 5000;
        while (expired.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(Arrays.asList("gone", "early", "late"), expired);
        // Values that have expired no longer appear among the timer's entries.
        assertEquals(0, timer.getEntries().size());
    }

    @Test
    public void anObserverIsRegisteredOnce() {
        LifetimeTimer<String> timer = new LifetimeTimer<String>();
        CheckpointObserver observer = new CheckpointObserver() {
            @Override
            public void checkpoint(LifetimeTimer timer, long checkpoint) {
            }
        };
        timer.addObserver(observer);
        try {
            // A second add of the same observer must throw a RuntimeException; any subclass
            // satisfies the catch.
            timer.addObserver(observer);
            fail("registered twice");
        } catch (RuntimeException expected) {
        }
        timer.removeObserver(observer);
        try {
            // Removing an observer that is no longer registered must throw as well.
            timer.removeObserver(observer);
            fail("removed twice");
        } catch (RuntimeException expected) {
        }
    }
}
