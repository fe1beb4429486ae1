package com.synolin.utilities.text;

import com.synolin.utilities.android.text.CaseInsensitiveComparator;

/**
 * String helpers.
 */
public abstract class Strings {

	protected Strings() {}

	/**
	 * Compares two strings ignoring case; null sorts before any string.
	 */
	public static int compare(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return CaseInsensitiveComparator.compareIgnoreCase(a, b);
	}
}
