package com.soldavia.chat.ui.activities;

import android.support.v4.app.FragmentActivity;

import com.synolin.utilities.android.ui.activities.ActivityLifecycleStateTracker;

/**
 * Lifecycle tracker that can tell whether fragment transactions may still be committed on the
 * tracked FragmentActivity.
 */
public class FragmentActivityLifecycleStateTracker extends ActivityLifecycleStateTracker {

    /**
     * Package-private, so only activities in this package can create a tracker.
     */
    FragmentActivityLifecycleStateTracker(final FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean isInSavedState() {
        // The state range is passed to the inherited isInState check exactly as written.
        return isInState(8, 15);
    }

    @Override
    public boolean isInDestroyedState() {
        return isInState(7, 7);
    }

    /**
     * Shows whether fragment manipulations should be allowed.
     *
     * @return {@code false} if the activity is in {@link #isInSavedState() onSaveInstanceState()}
     * phase  as well as in {@link #isInDestroyedState() onDestroy} phase.
     */
    public boolean areFragmentManipulationsAllowed() {
        return !isInSavedState() && !isInDestroyedState();
    }
}
