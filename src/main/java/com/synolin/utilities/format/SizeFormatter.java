package com.synolin.utilities.format;

import android.util.Pair;

/**
 * Formats byte counts.
 */
public abstract class SizeFormatter {

	protected SizeFormatter() {}

	/**
	 * Divides the size by 1024 while it is at least 1024 and a larger unit is left. For example,
	 * 1536 with {"B", "KB", "MB"} gives (1.5, "KB").
	 *
	 * @param bytes the size in bytes
	 * @param unitNames the unit names, bytes first, each 1024 times the one before
	 * @return the size in the unit chosen, and that unit's name.
	 */
	public static Pair<Float, String> toUnitPair(long bytes, String[] unitNames) {
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < unitNames.length - 1) {
			size /= 1024;
			unit++;
		}
		return new Pair<Float, String>((float) size, unitNames[unit]);
	}
}
