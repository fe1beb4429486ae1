package com.synolin.utilities.extension;

/**
 * Base of classes that add behaviour to another object, the extendable, which they keep.
 *
 * @param <T> the type of the extendable
 */
public class Extension<T> {

	private final T extendable;

	public Extension(T extendable) {
		this.extendable = extendable;
	}

	public T getExtendable() {
		return extendable;
	}
}
