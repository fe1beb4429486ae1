/*
 * Image view that hands its rendering to a FilletHelper. Draw passes the canvas and a callback,
 * and the helper calls back into ImageView's own draw through drawSuper. Layout changes go to the
 * helper after the normal layout, the radius setters go straight to it, and it reads styled
 * attributes only when an attribute set is given.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.synolin.utilities.android.util.Function;
import com.synolin.utilities.android.ui.widget.extension.FilletHelper;

public class FilletImageView extends ImageView {

    FilletHelper fillet;
    /**
     * Callback the helper invokes to run ImageView's drawing; each constructor builds one per
     * view.
     */
    private final Function<Canvas, Void> superDraw;

    void drawSuper(Canvas canvas) {
        // Skips this class's draw override, which would otherwise send the call back into the
        // helper.
        super.draw(canvas);
    }

    public FilletImageView(Context context) {
        super(context);
        // Created before initWidget, which hands the attributes to it.
        fillet = new FilletHelper(this);
        superDraw = new FilletImageViewSuperDraw(this);
        initWidget(context, null, 0, 0);
    }

    public FilletImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillet = new FilletHelper(this);
        superDraw = new FilletImageViewSuperDraw(this);
        initWidget(context, attrs, 0, 0);
    }

    public FilletImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fillet = new FilletHelper(this);
        superDraw = new FilletImageViewSuperDraw(this);
        initWidget(context, attrs, defStyle, 0);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected FilletImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The superclass gets only defStyle; defStyleRes reaches only the helper's attribute
        // reading.
        super(context, attrs, defStyle);
        fillet = new FilletHelper(this);
        superDraw = new FilletImageViewSuperDraw(this);
        initWidget(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void draw(Canvas canvas) {
        fillet.draw(canvas, superDraw);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fillet.onLayout(changed, left, top, right, bottom);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setFilletRadius(float filletRadius) {
        fillet.setFilletRadius(filletRadius);
    }

    public void setFilletRadius(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        fillet.setFilletRadius(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
    }

    private void initWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        if (attrs != null) fillet.initStyleable(context, attrs, defStyle, defStyleRes);
    }

}
