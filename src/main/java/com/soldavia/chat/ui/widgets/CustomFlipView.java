/*
 * Extends FlipView so that each side is drawn with rounded corners of a settable radius, read from
 * the styled attributes when an attribute set is given. A drawer is chosen once at construction by
 * platform version and does the rounding. On a changed layout the view passes its bounds to the
 * drawer, and every side draw goes through the drawer, which calls back into dispatchDrawSideSuper
 * for the side's content. The drawers read the radius only at layout, so a new radius shapes the
 * corners after the next changed layout.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;

import com.soldavia.chat.R;
import com.synolin.utilities.android.ui.widget.FlipView;

public class CustomFlipView extends FlipView {

    /**
     * Package-visible so the drawers can read it directly; it is never negative once set through
     * setFilletRadius.
     */
    float filletRadius;
    private CustomFlipViewDrawer currentDrawer;

    /**
     * Invokes the {@link FlipView} implementation of dispatchDrawSide; used by the drawers.
     *
     * @param canvas The {@link android.graphics.Canvas} through which to draw.
     */
    void dispatchDrawSideSuper(Canvas canvas) {
        super.dispatchDrawSide(canvas);
    }

    public float getFilletRadius() {
        return filletRadius;
    }

    public void setFilletRadius(float filletRadius) {
        // Compares against the raw argument, so after a stored 0 a call with -5 still passes the
        // check, stores max(-5, 0) = 0 and invalidates again.
        if (Float.compare(this.filletRadius, filletRadius) != 0) {
            this.filletRadius = Math.max(filletRadius, 0f);
            invalidate();
        }
    }

    private void initWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        float filletRadius = 0f;
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFlipView, defStyle, defStyleRes);
            filletRadius = a.getDimension(0, 0f);
            a.recycle();
        }
        setFilletRadius(filletRadius);

        // The pre-Honeycomb drawer clips with a path, while the other masks with a bitmap shader.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            currentDrawer = new CustomFlipViewPreHoneycombDrawer(this);
        else currentDrawer = new CustomFlipViewPostHoneycombDrawer(this);
    }

    public CustomFlipView(Context context) {
        this(context, null);
    }

    public CustomFlipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFlipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidget(context, attrs, defStyle, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Drawers rebuild their shape only when the bounds change, so an unchanged layout keeps
        // the previous shape.
        if (changed) currentDrawer.onLayout(l, t, r, b);
    }

    @Override
    public void dispatchDrawSide(Canvas canvas) {
        // Every side draw goes through the drawer, which must call dispatchDrawSideSuper or the
        // side's content is not drawn.
        currentDrawer.dispatchDrawSide(canvas);
    }

}
