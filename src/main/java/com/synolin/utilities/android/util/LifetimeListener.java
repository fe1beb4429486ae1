package com.synolin.utilities.android.util;

/**
 * Represents an object interested to listen the lifetime of a {@link TimedValue}
 * inside a {@link LifetimeTimer}. The lifetime is the time span between when the value
 * was added to the timer and when it expires.
 *
 * @param <T> the expired value type
 */
public interface LifetimeListener<T> {

	/**
	 * Notifies the listener that the expired {@link TimedValue} is outlived.
	 *
	 * @param expired the expired value
	 */
	void lifetimeIsOver(T expired);
}
