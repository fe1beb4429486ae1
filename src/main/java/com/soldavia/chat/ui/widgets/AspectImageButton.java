package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageButton;

import com.synolin.utilities.android.ui.widget.extension.AspectRatioHelper;

/**
 * ImageButton sized by AspectRatioHelper whenever the helper returns a size; otherwise the normal
 * ImageButton measurement applies.
 */
public class AspectImageButton extends ImageButton {

    private final AspectRatioHelper aspectDrivenMeasurement = new AspectRatioHelper(this);

    public AspectImageButton(Context context) {
        this(context, null);
    }

    public AspectImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public AspectImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Styled attributes are read only when inflated with attributes; instances built in code
        // keep the helper's defaults until setAspectRatio is called.
        if (attrs != null) aspectDrivenMeasurement.initStyleable(context, attrs, defStyle, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Pair<Integer, Integer> measuredDimension = aspectDrivenMeasurement.measure(widthMeasureSpec, heightMeasureSpec);
        // A null result means the helper imposes no size, so measurement falls back to
        // ImageButton.
        if (measuredDimension != null) setMeasuredDimension(measuredDimension.first, measuredDimension.second);
        else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the aspect ratio held by the measurement helper.
     */
    public Pair<Integer, Float> getAspectRatio() {
        return aspectDrivenMeasurement.getAspectRatio();
    }

    /**
     * Sets aspect ratio.
     *
     * @param width  Width part of the ratio.
     * @param height Height part of the ratio.
     */
    public void setAspectRatio(float width, float height) {
        aspectDrivenMeasurement.setAspectRatio(width, height);
    }

    /**
     * Sets aspect ratio.
     *
     * @param aspectRatio Ratio as a string, e.g. "width:height".
     */
    public void setAspectRatio(String aspectRatio) {
        aspectDrivenMeasurement.setAspectRatio(aspectRatio);
    }

}
