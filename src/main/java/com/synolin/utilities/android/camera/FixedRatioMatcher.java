package com.synolin.utilities.android.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Chooses, within the bounds, the size whose ratio (longer side / shorter side) is closest to the
 * given one; of sizes equally close, the largest.
 */
public class FixedRatioMatcher implements SizeMatcher {

	private final float ratio;

	/**
	 * @param ratio the wanted ratio; one below 1 is taken as its inverse.
	 */
	public FixedRatioMatcher(float ratio) {
		this.ratio = ratio < 1 ? 1 / ratio : ratio;
	}

	@Override
	public SizePair match(List<Camera.Size> sizes, int maxSide, int minSide) {
		Camera.Size best = null;
		float bestDistance = Float.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				if (!DefaultSizeMatcher.fits(size, maxSide, minSide) || size.width == 0 || size.height == 0) {
					continue;
				}
				final float distance = Math.abs((float) Math.max(size.width, size.height)
						/ Math.min(size.width, size.height) - ratio);
				if (best == null || distance < bestDistance
						|| distance == bestDistance && size.width * size.height > best.width * best.height) {
					best = size;
					bestDistance = distance;
				}
			}
		}
		return best != null ? new SizePair(best.width, best.height) : new SizePair(0, 0);
	}
}
