package com.synolin.utilities.common;

/**
 * A mutable holder of one value, for passing a result out of a method or an inner class and for
 * the counters of {@link com.synolin.utilities.concurrent.CountGate}.
 *
 * @param <T> the type of the held value
 */
public class Ref<T> {

	public T value;

	public Ref() {
	}

	public Ref(T value) {
		this.value = value;
	}
}
