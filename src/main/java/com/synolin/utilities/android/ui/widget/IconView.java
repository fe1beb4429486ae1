package com.synolin.utilities.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.synolin.utilities.StyleableAttributes;

/**
 * Represents a view whose drawing is scaled by a factor around its center.
 */
public class IconView extends View {
	/**
	 * The flag controlling whether the view will be square or not.
	 */
	private boolean square;

	/**
	 * The scaling factors by horizontal and vertical axes respectively, 1 unless attributes say.
	 */
	private float
		scaleFactorX = 1,
		scaleFactorY = 1;

	/** Center of the view by X axis. */
	private float centerX;

	/** Center of the view by Y axis. */
	private float centerY;

	public IconView(Context context) {
		this(context, null);
	}

	public IconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if(attrs != null) {
			final TypedArray deserializedAttributes = context.obtainStyledAttributes(
					attrs, StyleableAttributes.IconView);
			assert deserializedAttributes != null;

			//noinspection ResourceType
			setSquare(deserializedAttributes.getBoolean(
					StyleableAttributes.IconView_square, true));
			//noinspection ResourceType
			setScaleX(deserializedAttributes.getFloat(
					StyleableAttributes.IconView_scale_x, 1));
			//noinspection ResourceType
			setScaleY(deserializedAttributes.getFloat(
					StyleableAttributes.IconView_scale_y, 1));

			deserializedAttributes.recycle();
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	// Public API
	//

	/**
	 * Sets whether the view will be square or not.
	 *
	 * @param square Flag controlling whether the view will be square or not.
	 */
	public void setSquare(boolean square) {
		if(this.square != square) {
			this.square = square;
			// forceLayout only marks the view for remeasuring on the next layout pass.
			forceLayout();
		}
	}

	/**
	 * Sets the horizontal scaling factor.
	 *
	 * @param factor The scaling factor to set.
	 */
	@Override
	public void setScaleX(float factor) {
		// The factor is only stored and applied in draw. It replaces View's own scaleX handling.
		scaleFactorX = factor;
	}

	/**
	 * Returns the horizontal scaling factor.
	 *
	 * @return The horizontal scaling factor.
	 */
	@Override
	public float getScaleX() {
		return scaleFactorX;
	}

	/**
     * Sets the vertical scaling factor.
     *
     * @param factor The scaling factor to set.
     */
    @Override
    public void setScaleY(float factor) {
        scaleFactorY = factor;
    }

    /**
     * Returns the vertical scaling factor.
     *
     * @return The vertical scaling factor.
     */
	@Override
	public float getScaleY() {
        return scaleFactorY;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Skeleton overrides
    //

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	final Drawable drawable = getBackground();
        if(drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // A negative intrinsic size means the background has none, so the suggested minimum is
            // used instead. resolveSize then applies the measure spec.
            int width = drawable.getIntrinsicWidth();
            width = resolveSize(width >= 0 ? width : getSuggestedMinimumWidth(), widthMeasureSpec);

            int height = drawable.getIntrinsicHeight();
            height = resolveSize(height >= 0 ? height : getSuggestedMinimumHeight(), heightMeasureSpec);

            if(square) {
                // For a square view the smaller side wins, so 48x32 becomes 32x32.
                width = height = Math.min(width, height);
            }

            setMeasuredDimension(width, height);
        }
    }

	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(changed) {
	        centerX = (float)(right - left) / 2;
	        centerY = (float)(bottom - top) / 2;
        }
    }

	// Component drawing
    @Override
    public void draw(Canvas canvas) {
    	canvas.save();

    	// The scaling is about the center computed in onLayout. Before the first layout the center
    	// is 0,0, so scaling happens about the top-left corner.
    	canvas.scale(scaleFactorX, scaleFactorY, centerX, centerY);
        super.draw(canvas);

        canvas.restore();
    }
}
