package com.synolin.utilities.android.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Chooses one of the sizes a camera supports. Sizes and bounds are in landscape form: the longer
 * side first.
 */
public interface SizeMatcher {
	/**
	 * @param sizes the supported sizes
	 * @param maxSide the bound of the longer side
	 * @param minSide the bound of the shorter side
	 * @return the size chosen, or a pair of zeros if none fits.
	 */
	SizePair match(List<Camera.Size> sizes, int maxSide, int minSide);
}
