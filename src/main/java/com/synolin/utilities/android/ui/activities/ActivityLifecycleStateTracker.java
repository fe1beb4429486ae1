package com.synolin.utilities.android.ui.activities;

import android.app.Activity;

import com.synolin.utilities.android.ui.StateHolder;

/**
 * Tracks which lifecycle callback an activity has passed, as reported by the activity itself.
 * The low three bits hold the stage (mask {@link #MASK_STAGE}, a later stage has a larger
 * value); bit {@link #STATE_SAVED} is set from onSaveInstanceState until the activity starts,
 * resumes or is created again.
 */
public class ActivityLifecycleStateTracker extends StateHolder {

	public static final int STATE_CREATED = 1;
	public static final int STATE_RESTORED = 2;
	public static final int STATE_STARTED = 3;
	public static final int STATE_RESUMED = 4;
	public static final int STATE_PAUSED = 5;
	public static final int STATE_STOPPED = 6;
	public static final int STATE_DESTROYED = 7;
	public static final int MASK_STAGE = 7;
	public static final int STATE_SAVED = 8;
	public static final int MASK_ALL = 15;

	protected final Activity activity;

	public ActivityLifecycleStateTracker(Activity activity) {
		this.activity = activity;
	}

	public void reportStateCreated() {
		setState(STATE_CREATED, MASK_ALL);
	}

	public void reportStateRestored() {
		setState(STATE_RESTORED, MASK_STAGE);
	}

	public void reportStateStarted() {
		setState(STATE_STARTED, MASK_ALL);
	}

	public void reportStateResumed() {
		setState(STATE_RESUMED, MASK_ALL);
	}

	public void reportStatePaused() {
		setState(STATE_PAUSED, MASK_STAGE);
	}

	public void reportStateSaved() {
		setState(STATE_SAVED, 0);
	}

	public void reportStateStopped() {
		setState(STATE_STOPPED, MASK_STAGE);
	}

	public void reportStateDestroyed() {
		setState(STATE_DESTROYED, MASK_STAGE);
	}

	public boolean isInSavedState() {
		return isInState(STATE_SAVED, MASK_ALL);
	}

	public boolean isInDestroyedState() {
		return isInState(STATE_DESTROYED, MASK_STAGE);
	}
}
