/*
 * Drives a FragmentActivityLifecycleStateTracker through created, started, resumed, paused, saved,
 * stopped, restarted and destroyed, calling its report methods in activity order. After each phase
 * it checks whether fragment transactions are allowed, and it checks the saved and destroyed flags
 * where they should be set.
 */
package com.synolin.utilities.android.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.soldavia.chat.ui.activities.FragmentActivityLifecycleStateTracker;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's tracker allows fragment transactions except between saving the state and the next start, and after destroy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityLifecycleStateTrackerTest {

    @Test
    public void fragmentManipulationsFollowTheReportedLifecycle() throws Exception {
        // The tracker's constructor is package-private: the app's activities make it.
        Constructor<FragmentActivityLifecycleStateTracker> constructor =
                FragmentActivityLifecycleStateTracker.class.getDeclaredConstructor(FragmentActivity.class);
        constructor.setAccessible(true);
        // The activity argument is null, and only the tracker's report and query methods are
        // called on the result.
        FragmentActivityLifecycleStateTracker tracker = constructor.newInstance((FragmentActivity) null);

        tracker.reportStateCreated();
        tracker.reportStateStarted();
        tracker.reportStateResumed();
        assertTrue(tracker.areFragmentManipulationsAllowed());

        tracker.reportStatePaused();
        // Saving after pause is the step that blocks transactions: the check after the following
        // stop expects false.
        tracker.reportStateSaved();
        assertTrue(tracker.isInSavedState());
        tracker.reportStateStopped();
        assertFalse(tracker.areFragmentManipulationsAllowed());

        // Reporting a new start clears the block; transactions are allowed right away, before any
        // resume.
        tracker.reportStateStarted();
        assertTrue(tracker.areFragmentManipulationsAllowed());

        tracker.reportStateStopped();
        // After destroy the check is false again, even though the start just before it had allowed
        // transactions.
        tracker.reportStateDestroyed();
        assertTrue(tracker.isInDestroyedState());
        assertFalse(tracker.areFragmentManipulationsAllowed());
    }
}
