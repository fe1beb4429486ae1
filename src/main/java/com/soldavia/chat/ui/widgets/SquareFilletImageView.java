/*
 * Makes the inherited image view measure as a square by building a single measure spec from the
 * smaller of the two offered sizes and passing it to the parent for both width and height.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class SquareFilletImageView extends FilletImageView {

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// take the smaller side (and its mode) for both dimensions
		if (widthSize >= heightSize) {
			widthSize = heightSize;
			widthMode = heightMode;
		}
		// Example: a width of 300 EXACTLY and a height of 200 AT_MOST give one spec of 200 AT_MOST
		// for both sides. When the sizes are equal, the height's mode is the one used.
		int sizeSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
		super.onMeasure(sizeSpec, sizeSpec);
	}

	public SquareFilletImageView(Context context) {
		super(context);
	}

	public SquareFilletImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareFilletImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}
