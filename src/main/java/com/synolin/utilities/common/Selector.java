package com.synolin.utilities.common;

/**
 * Picks items of a collection, see {@link ListInserter}.
 *
 * @param <T> the type of the items
 */
public interface Selector<T> {

	boolean select(T item);
}
