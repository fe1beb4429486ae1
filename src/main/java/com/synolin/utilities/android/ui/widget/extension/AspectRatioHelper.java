package com.synolin.utilities.android.ui.widget.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.synolin.utilities.StyleableAttributes;

/**
 * Measures a view so that its sides keep a ratio, "width:height" (attribute aspectRatio). The side
 * the parent fixes or bounds is taken, the other follows from the ratio.
 */
public class AspectRatioHelper {

	private final View view;

	private float width = Float.NaN;

	private float height = Float.NaN;

	public AspectRatioHelper(View view) {
		this.view = view;
	}

	public void initStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableAttributes.AspectDrivenMeasurementExtension, defStyle, defStyleRes);
		final String aspectRatio = a.getString(StyleableAttributes.AspectDrivenMeasurementExtension_aspectRatio);
		a.recycle();
		if (aspectRatio != null) {
			setAspectRatio(aspectRatio);
		}
	}

	public void setAspectRatio(float width, float height) {
		this.width = width;
		this.height = height;
		view.requestLayout();
	}

	/**
	 * @param aspectRatio "width:height", e.g. "16:9"; null or empty removes the ratio.
	 */
	public void setAspectRatio(String aspectRatio) {
		if (aspectRatio == null || aspectRatio.length() == 0) {
			setAspectRatio(Float.NaN, Float.NaN);
			return;
		}
		final int colon = aspectRatio.indexOf(':');
		setAspectRatio(Float.parseFloat(aspectRatio.substring(0, colon)),
				Float.parseFloat(aspectRatio.substring(colon + 1)));
	}

	/**
	 * @return first 1 with second = width / height when the width is the longer side, first 0
	 * with second = height / width otherwise; first -1 and second NaN when no ratio is set.
	 */
	public Pair<Integer, Float> getAspectRatio() {
		if (!hasRatio()) {
			return new Pair<Integer, Float>(-1, Float.NaN);
		}
		return width >= height ? new Pair<Integer, Float>(1, width / height)
				: new Pair<Integer, Float>(0, height / width);
	}

	private boolean hasRatio() {
		return !Float.isNaN(width) && !Float.isNaN(height) && width > 0 && height > 0;
	}

	/**
	 * @return the width and height to measure the view with, or {@code null} when no ratio is set
	 * or the parent fixes both sides or neither, so the view measures itself as usual.
	 */
	public Pair<Integer, Integer> measure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!hasRatio()) {
			return null;
		}
		final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		int measuredWidth;
		int measuredHeight;
		if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
			return null;
		} else if (widthMode != View.MeasureSpec.UNSPECIFIED && heightMode != View.MeasureSpec.EXACTLY) {
			measuredWidth = widthSize;
			measuredHeight = Math.round(widthSize * height / width);
			if (heightMode == View.MeasureSpec.AT_MOST && measuredHeight > heightSize) {
				measuredHeight = heightSize;
				measuredWidth = Math.round(heightSize * width / height);
			}
		} else if (heightMode != View.MeasureSpec.UNSPECIFIED) {
			measuredHeight = heightSize;
			measuredWidth = Math.round(heightSize * width / height);
			if (widthMode == View.MeasureSpec.AT_MOST && measuredWidth > widthSize) {
				measuredWidth = widthSize;
				measuredHeight = Math.round(widthSize * height / width);
			}
		} else {
			return null;
		}
		return new Pair<Integer, Integer>(measuredWidth, measuredHeight);
	}
}
