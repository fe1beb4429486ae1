/*
 * Builds NetworkPriorityTable instances from network types in priority order, falling back to an
 * SDK-dependent default order when no types are listed.
 */
package com.synolin.utilities.android.background;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class NetworkPriorityBuilder {

	/**
	 * Array position is the priority, so later entries rank higher; bluetooth and ethernet appear
	 * only from HONEYCOMB_MR2 on.
	 */
	private static int[] defaultPriorities;

	static {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			defaultPriorities = new int[] { 0 /* TYPE_MOBILE */, 1 /* TYPE_WIFI */,
					6 /* TYPE_WIMAX */};
		} else {
			defaultPriorities = new int[] { 7 /* TYPE_BLUETOOTH */,
					0 /* TYPE_MOBILE */, 1 /* TYPE_WIFI */, 6 /* TYPE_WIMAX */,
					9 /* TYPE_ETHERNET */};
		}
	}

	private final List<Integer> types = new ArrayList<Integer>();

	public NetworkPriorityBuilder() {

	}

	public NetworkPriorityTable build() {
		if (types.isEmpty()) {
			return new NetworkPriorityTable(defaultPriorities);
		}
		try {
			final int[] priorities = new int[types.size()];
			for (int i = 0; i < priorities.length; i++) {
				priorities[i] = types.get(i);
			}
			return new NetworkPriorityTable(priorities);
		} finally {
			// Clears the list after building so the builder can be reused.
			types.clear();
		}
	}

}
