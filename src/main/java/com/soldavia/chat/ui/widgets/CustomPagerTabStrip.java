/*
 * Tab strip that takes its indicator colour from its styled attributes, defaulting to opaque
 * white. After the normal strip drawing it draws a drawable resource stretched over its full size,
 * so the drawable lies on top of the tabs and the indicator.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

import com.soldavia.chat.R;

public class CustomPagerTabStrip extends PagerTabStrip {

    Context mContex;

    public CustomPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomPagerTabStrip);
            setTabIndicatorColor(a.getColor(0, 0xffffffff));
            a.recycle();
        }
        this.mContex = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The drawable is looked up again on every draw and sized to the current width and height.
        Drawable drawable = ContextCompat.getDrawable(mContex, R.drawable.bgsns_new);

        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }

}
