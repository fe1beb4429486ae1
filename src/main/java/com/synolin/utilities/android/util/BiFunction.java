package com.synolin.utilities.android.util;

/**
 * Represents an operation upon two operands of type {@code P}
 * and {@code P1} producing a result of type {@code R}.
 *
 * @param <P> the parameter type
 * @param <P1> the parameter type
 * @param <R> the result type
 */
public interface BiFunction<P, P1, R> {

	/**
	 * Applies the operation to both operands and returns its result.
	 */
	R apply(P arg0, P1 arg1);
}
