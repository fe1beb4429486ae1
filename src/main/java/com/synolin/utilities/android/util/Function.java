package com.synolin.utilities.android.util;

/**
 * Represents a callable function or a lambda expression that has a result.
 *
 * @param <P> the parameter type
 * @param <R> the result type
 */
public interface Function <P, R>{

	/**
	 * Executes the callable function with the given parameters.
	 *
	 * @param args the parameters for the callee
	 * @return the function result
	 */
	R call(P args);
}
