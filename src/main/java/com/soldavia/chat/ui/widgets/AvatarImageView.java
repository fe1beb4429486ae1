package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;

import com.soldavia.chat.R;
import com.synolin.utilities.android.ui.widget.extension.AspectRatioHelper;

/**
 * Draws its image clipped to an oval, with an optional stroke around it. The ratio is fixed at 1:1
 * in every constructor.
 */
public class AvatarImageView extends ImageView {

    /**
     * Shared by all instances, so they must not be changed per view.
     */
    private static final Paint paintMask = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint paintBitmap = new Paint();

    static {
        paintMask.setColor(0xff000000);
        paintMask.setStyle(Paint.Style.FILL);
        // SRC writes the opaque oval over the cleared bitmap, so its alpha becomes the clipping
        // mask.
        paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        // SRC_IN keeps the rendered widget pixels only where the mask is opaque, clipping them to
        // the oval.
        paintBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private final AspectRatioHelper aspectDrivenMeasurementExtension = new AspectRatioHelper(this);

    private Paint strokePaint;
    private RectF strokeOvalRect;

    private Drawable widgetDrawable;
    /**
     * Starts true and is set again when the image changes, so the next layout rebuilds the clipped
     * bitmap even if the bounds stayed the same.
     */
    private boolean resetDrawableOnLayout = true;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidget(context, attrs, defStyle);
    }

    private void initWidget(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvatarImageView);
            assert a != null;

            // The stroke paint exists only when attributes were given; onDraw checks for null.
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(a.getColor(1, 0xff000000));
            strokePaint.setStrokeWidth(a.getDimension(0, 0f));

            a.recycle();
        }
        aspectDrivenMeasurementExtension.setAspectRatio("1:1");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Pair<Integer, Integer> measuredDimension = aspectDrivenMeasurementExtension.measure(widthMeasureSpec, heightMeasureSpec);
        if (measuredDimension != null) setMeasuredDimension(measuredDimension.first, measuredDimension.second);
        else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed || resetDrawableOnLayout) {
            // Content size excludes padding, e.g. 100 px wide with 8 px on each side gives 84.
            int width = right - left - getPaddingRight() - getPaddingLeft();
            int height = bottom - top - getPaddingBottom() - getPaddingTop();

            // Bitmap.createBitmap throws IllegalArgumentException when width or height is 0 or
            // less, so an empty content area waits for the next layout.
            if (width <= 0 || height <= 0) return;
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);
            // The mask fills the content bitmap; the stroke goes where the content sits in the view.
            canvas.drawOval(new RectF(0, 0, width, height), paintMask);
            strokeOvalRect = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);

            final Bitmap widgetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Cleared first so draw() falls through to super.onDraw and renders the plain image,
            // not the previous clipped one.
            widgetDrawable = null;
            final Canvas widgetCanvas = new Canvas(widgetBitmap);
            widgetCanvas.translate(-getPaddingLeft(), -getPaddingTop());
            draw(widgetCanvas);
            canvas.drawBitmap(widgetBitmap, 0f, 0f, paintBitmap);
            // The plain rendering only feeds the composite, so it is released at once.
            widgetBitmap.recycle();

            widgetDrawable = new BitmapDrawable(getResources(), bitmap);
            widgetDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
            resetDrawableOnLayout = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the first layout builds the clipped drawable, the image is drawn unclipped.
        if (widgetDrawable != null) {
            widgetDrawable.draw(canvas);
            // stroke paint only exists when the view was inflated with attributes
            if (strokePaint != null) canvas.drawOval(strokeOvalRect, strokePaint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Marks the clipped bitmap for rebuilding on the next layout, which is asked for here as
        // ImageView asks for none when the new image has the same size.
        resetDrawableOnLayout = true;
        requestLayout();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Marks the clipped bitmap for rebuilding on the next layout, which is asked for here as
        // ImageView asks for none when the new image has the same size.
        resetDrawableOnLayout = true;
        requestLayout();
    }

}
