/*
 * Filters a collection with the subclass's satisfy test, keeping matches in source iteration order
 * and stopping once limit matches are kept.
 */
package com.soldavia.chat.model.util;

import java.util.ArrayList;
import java.util.Collection;

public abstract class Criteria<V> {

	private final int limit;

	public Criteria(int limit) {
		this.limit = limit;
	}

	public Collection<V> match(Collection<V> source) {
		Collection<V> out;
		if (source != null) {
			out = new ArrayList<V>(Math.min(source.size(), limit));
			int counter = 0;
			for (V candidate : source) {
				// Null elements are skipped before satisfy is called; a null source yields an
				// empty list.
				if (candidate != null) {
					if (satisfy(candidate)) {
						if (out.add(candidate)) {
							counter++;
							if (counter >= limit) {
								break;
							}
						}
					}
				}
			}
		} else {
			out = new ArrayList<V>(0);
		}
		return out;
	}

	public abstract boolean satisfy(V candidate);

}
