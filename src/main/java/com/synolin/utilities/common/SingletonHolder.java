package com.synolin.utilities.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Holds the one instance of a class whose constructor is private. The instance is made once,
 * through {@link #create(String, Object...)}, by the constructor with the parameter types given
 * here.
 *
 * @param <T> the class of the instance
 */
public class SingletonHolder<T> {

	private final Class<T> cls;

	private final Class<?>[] ctorParameterTypes;

	private volatile T instance;

	public SingletonHolder(Class<T> cls, Class<?>... ctorParameterTypes) {
		this.cls = cls;
		this.ctorParameterTypes = ctorParameterTypes;
	}

	/**
	 * Makes the instance from the arguments.
	 *
	 * @param errorMessage the message of the error thrown if the instance exists already, or
	 * {@code null} to replace an existing instance (an application made anew in the same process,
	 * as under a test host, makes its singletons anew).
	 */
	public synchronized T create(String errorMessage, Object... args) {
		if (instance != null && errorMessage != null) {
			throw new IllegalStateException(errorMessage);
		}
		try {
			final Constructor<T> constructor = cls.getDeclaredConstructor(ctorParameterTypes);
			constructor.setAccessible(true);
			instance = constructor.newInstance(args);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return instance;
	}

	/**
	 * @param errorMessage the message of the error thrown if the instance is not made yet, or
	 * {@code null} for a default one.
	 */
	public T get(String errorMessage) {
		final T result = instance;
		if (result == null) {
			throw new IllegalStateException(errorMessage != null ? errorMessage
					: cls.getName() + " hasn't been created yet!");
		}
		return result;
	}
}
