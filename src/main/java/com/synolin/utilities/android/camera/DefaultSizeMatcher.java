/*
 * match keeps each size that fits accepts and returns the largest by width times height; because
 * the area must be strictly greater, the earlier size wins a tie.
 */
package com.synolin.utilities.android.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Chooses the largest size (by area) within the bounds, whatever its ratio.
 */
public class DefaultSizeMatcher implements SizeMatcher {

	@Override
	public SizePair match(List<Camera.Size> sizes, int maxSide, int minSide) {
		Camera.Size best = null;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				if (fits(size, maxSide, minSide)
						&& (best == null || size.width * size.height > best.width * best.height)) {
					best = size;
				}
			}
		}
		return best != null ? new SizePair(best.width, best.height) : new SizePair(0, 0);
	}

	/**
	 * Orientation is ignored: with bounds 1920 and 1080, both 1920x1080 and 1080x1920 fit.
	 */
	static boolean fits(Camera.Size size, int maxSide, int minSide) {
		return Math.max(size.width, size.height) <= maxSide && Math.min(size.width, size.height) <= minSide;
	}
}
