package com.synolin.utilities.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates instances of a class through the constructor matching the given arguments, whatever its
 * access.
 *
 * @param <T> the class
 */
public final class Reflector<T> {

	private final Class<T> cls;

	private Reflector(Class<T> cls) {
		this.cls = cls;
	}

	public static <T> Reflector<T> of(Class<T> cls) {
		return new Reflector<T>(cls);
	}

	/**
	 * Uses the first declared constructor whose parameters accept the arguments: a null argument
	 * fits any parameter but a primitive one, a boxed argument fits its primitive.
	 *
	 * @throws RuntimeException if no constructor matches or the constructor fails.
	 */
	@SuppressWarnings("unchecked")
	public T newInstance(Object... args) {
		for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
			if (accepts(constructor.getParameterTypes(), args)) {
				try {
					constructor.setAccessible(true);
					return (T) constructor.newInstance(args);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new RuntimeException("No constructor of " + cls.getName() + " matches the arguments");
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			final Class<?> type = types[i].isPrimitive() ? box(types[i]) : types[i];
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> primitive) {
		if (primitive == int.class) return Integer.class;
		if (primitive == long.class) return Long.class;
		if (primitive == boolean.class) return Boolean.class;
		if (primitive == float.class) return Float.class;
		if (primitive == double.class) return Double.class;
		if (primitive == char.class) return Character.class;
		if (primitive == byte.class) return Byte.class;
		return Short.class;
	}
}
