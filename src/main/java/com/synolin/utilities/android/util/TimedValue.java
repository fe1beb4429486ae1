package com.synolin.utilities.android.util;

/**
 * An object wrapper holding a generic object and its lifetime information.
 * The wrapped value type is {@code T}, using <code>null</code> value might produce
 * {@link NullPointerException} at runtime.
 *
 * @param <T> the type of the wrapped object
 */
public class TimedValue<T> {

	/**
	 * The wrapped value
	 */
	public final T value;

	/**
	 * The length in milliseconds between creation time and expiry within time
	 * as seen from the point of view of the <code>System.currentTimeMillis()</code>
	 */
	public final long lifetime;

	/**
	 * A timestamp in milliseconds of when the content itself expires within
	 * <code>nix-epoch</code>.
	 */
	public final long expiresAt;

	/**
	 * expiresAt is stored as given and not checked against lifetime. LifetimeTimer computes it as
	 * the current time plus lifetime.
	 */
	public TimedValue(final T value, final long lifetime, final long expiresAt) {
		this.value = value;
		this.lifetime = lifetime;
		this.expiresAt = expiresAt;
	}

	public T getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		// Equality looks only at the wrapped value and ignores lifetime and expiry. A null value
		// makes this throw NullPointerException.
		return (other != null) && (other instanceof TimedValue) && value.equals(((TimedValue) other).value);
	}
}
