/*
 * Stores network types in a SparseArray keyed by priority position. getPriority returns the type
 * stored at an index, and getNetworkType returns the position itself. getNetworkTypeForPriority
 * maps a type back to its position, or -1.
 */
package com.synolin.utilities.android.background;

import android.util.SparseArray;

public class NetworkPriorityTable {

	// priority (index) => network type
	private final SparseArray<Integer> priorities = new SparseArray<Integer>();

	NetworkPriorityTable(int[] priorities) {
		for (int i = 0; i < priorities.length; i++) {
			this.priorities.append(i, priorities[i]);
		}
	}

	public int getCount() {
		return priorities.size();
	}

	public int getPriority(int index) {
		return priorities.valueAt(index);
	}

	public int getNetworkType(int index) {
		return priorities.keyAt(index);
	}

	public int getNetworkTypeForPriority(int priority) {
		final int index = priorities.indexOfValue(priority);
		return index >= 0 ? priorities.keyAt(index) : -1;
	}

}
