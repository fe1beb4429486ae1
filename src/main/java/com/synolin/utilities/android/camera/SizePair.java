package com.synolin.utilities.android.camera;

/**
 * A width and height chosen by a {@link SizeMatcher}; 0 for both when nothing matched.
 */
public class SizePair {
	public final int width;

	public final int height;

	public SizePair(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
