/*
 * Four sides, each with a fixed int value: TOP 0, LEFT 1, BOTTOM 2, RIGHT 3.
 */
package com.synolin.utilities.android.ui.widget;

public enum Side {
	TOP(0), LEFT(1), BOTTOM(2), RIGHT(3);

	public final int value;

	private Side(int val) {
		this.value = val;
	}
}
