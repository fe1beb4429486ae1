package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A simple ImageView which is always quadratic. It takes the smaller side of
 * its boundaries and scales itself to a square.
 * 
 * 一个总是正方形的简单图像视图。它取边界中较小的一边，并将自身缩放为正方形。
 * 
 */
public class SquareImageView extends ImageView {

	/**
	 * Adapting the {@link SquareImageView}'s measures to a quadratic size.
	 * 
	 * @see android.widget.ImageView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// On a tie the height's mode wins. An UNSPECIFIED height of size 0 also wins, collapsing
		// both sides to 0 with mode UNSPECIFIED.
		if (widthSize >= heightSize) {
			widthMode = heightMode;
			widthSize = heightSize;
		}
		// For example, width 300 EXACTLY and height 200 AT_MOST yield 200 AT_MOST for both
		// dimensions.
		int quadraticSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
		super.onMeasure(quadraticSpec, quadraticSpec);
	}

	/**
	 * Creates a ImageView extension forcing a quadratic appearance.
	 * 
	 * 创建一个强制正方形外观的ImageView扩展。
	 * 
	 * @param context
	 */
	public SquareImageView(Context context) {
		super(context);
	}

	/**
	 * Creates a ImageView extension forcing a quadratic appearance.
	 * 
	 * 创建一个强制正方形外观的ImageView扩展。
	 * 
	 * @param context
	 * @param attrs
	 */
	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates a ImageView extension forcing a quadratic appearance.
	 * 
	 * 创建一个强制正方形外观的ImageView扩展。
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
