/*
 * Clips a view's drawing to its bounds with rounded corners. The host view forwards onLayout,
 * which records its size, and draw, which wraps its own drawing; radii come from attributes or
 * setFilletRadius. Both rebuild one cached Path, so the clip stays current in whatever order size
 * and radii change.
 */
package com.synolin.utilities.android.ui.widget.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.synolin.utilities.StyleableAttributes;
import com.synolin.utilities.android.util.Function;

/**
 * Rounds the corners of a view: its drawing is clipped to a rectangle with filleted corners.
 * Attributes filletRadius (all corners) and filletRadiusTopLeft etc. (one corner each).
 */
public class FilletHelper {

	private final View view;

	/** Top left, top right, bottom right, bottom left. */
	private final float[] radii = new float[4];

	private final Path clip = new Path();

	private final RectF bounds = new RectF();

	public FilletHelper(View view) {
		this.view = view;
	}

	public void initStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableAttributes.FilletCornerViewExtension, defStyle, defStyleRes);
		final float radius = a.getDimension(StyleableAttributes.FilletCornerViewExtension_filletRadius, 0);
		// Each corner attribute falls back to filletRadius, so filletRadius 8dp with
		// filletRadiusTopLeft 0 rounds only the other three corners.
		setFilletRadius(
				a.getDimension(StyleableAttributes.FilletCornerViewExtension_filletRadiusTopLeft, radius),
				a.getDimension(StyleableAttributes.FilletCornerViewExtension_filletRadiusTopRight, radius),
				a.getDimension(StyleableAttributes.FilletCornerViewExtension_filletRadiusBottomRight, radius),
				a.getDimension(StyleableAttributes.FilletCornerViewExtension_filletRadiusBottomLeft, radius));
		a.recycle();
	}

	public void setFilletRadius(float filletRadius) {
		setFilletRadius(filletRadius, filletRadius, filletRadius, filletRadius);
	}

	public void setFilletRadius(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
		radii[0] = topLeftRadius;
		radii[1] = topRightRadius;
		radii[2] = bottomRightRadius;
		radii[3] = bottomLeftRadius;
		updateClip();
		view.invalidate();
	}

	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The clip is in the view's own coordinates, so only width and height matter: left 10 and
		// right 110 give a width of 100.
		bounds.set(0, 0, right - left, bottom - top);
		updateClip();
	}

	/**
	 * Draws the view through superDraw, clipped to the filleted rectangle.
	 */
	public void draw(Canvas canvas, Function<Canvas, Void> superDraw) {
		// An empty path means no radius is positive, so drawing skips the save and clip.
		if (clip.isEmpty()) {
			superDraw.call(canvas);
			return;
		}
		final int saveCount = canvas.save();
		canvas.clipPath(clip);
		superDraw.call(canvas);
		canvas.restoreToCount(saveCount);
	}

	private void updateClip() {
		clip.reset();
		if (radii[0] > 0 || radii[1] > 0 || radii[2] > 0 || radii[3] > 0) {
			// addRoundRect takes an x and a y radius for each corner, clockwise from top left,
			// hence each radius appears twice.
			clip.addRoundRect(bounds, new float[] {radii[0], radii[0], radii[1], radii[1],
					radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
		}
	}
}
