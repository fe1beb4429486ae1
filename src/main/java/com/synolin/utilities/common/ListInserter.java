package com.synolin.utilities.common;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Sorted insertion into lists and selection over collections.
 */
public abstract class ListInserter {

	protected ListInserter() {}

	/**
	 * Finds where an item goes in a list sorted by the comparator: the index after the last
	 * element that does not compare greater than the item, so equal elements keep their insertion
	 * order and the element equal to the item sits right before the returned index.
	 */
	public static <T> int findInsertionIndex(List<T> list, T item, Comparator<? super T> comparator) {
		int low = 0;
		int high = list.size();
		while (low < high) {
			final int middle = (low + high) >>> 1;
			if (comparator.compare(list.get(middle), item) <= 0) {
				low = middle + 1;
			} else {
				high = middle;
			}
		}
		return low;
	}

	/**
	 * Inserts the item into a list sorted by the comparator, keeping it sorted.
	 *
	 * @return {@code false} if the item is null and nothing was inserted.
	 */
	public static <T> boolean insertSorted(List<T> list, T item, Comparator<? super T> comparator) {
		if (item == null) {
			return false;
		}
		list.add(findInsertionIndex(list, item, comparator), item);
		return true;
	}

	/**
	 * @return {@code true} if the selector selects at least one item.
	 */
	public static <T> boolean anyMatches(Collection<T> items, Selector<? super T> selector) {
		for (T item : items) {
			if (selector.select(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes every item the selector selects.
	 *
	 * @return {@code true} if any item was removed.
	 */
	public static <T> boolean removeSelected(Collection<T> items, Selector<? super T> selector) {
		boolean removed = false;
		for (Iterator<T> it = items.iterator(); it.hasNext();) {
			if (selector.select(it.next())) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}
}
