package com.synolin.utilities.common;

import java.lang.ref.WeakReference;

/**
 * A weak reference that equals another weak reference to the same referent, so a fresh WeakRef
 * finds an entry in a hash set or map. The hash code is taken from the referent when created and
 * stays the same after the referent is collected.
 */
public class WeakRef<T> extends WeakReference<T> {

	private final int hash;

	public WeakRef(T referent) {
		super(referent);
		hash = referent == null ? 0 : referent.hashCode();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof WeakReference)) {
			return false;
		}
		final Object referent = get();
		// A collected referent equals nothing but this same reference.
		return referent != null && referent.equals(((WeakReference<?>) o).get());
	}
}
