package com.synolin.utilities.android.util;

/**
 * An object interested in observing the active state of a {@link LifetimeTimer}
 *
 */
public interface CheckpointObserver {

	/**
	 * Notifies the observer that the {@link LifetimeTimer} reached a checkpoint.
	 * The time will be in milliseconds in system time.
	 *
	 * @param timer the timer that reached the checkpoint
	 * @param checkpoint the time in milliseconds in system time
	 */
	void checkpoint(LifetimeTimer timer, long checkpoint);
}
