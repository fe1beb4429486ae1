/*
 * Rounds the flip view's sides by masking. Each changed layout paints an opaque rounded rectangle,
 * inset by the view's padding, into an offscreen bitmap, and that bitmap's alpha becomes a bitmap
 * shader on a DST_IN paint. Each side draw first renders the content and then paints the shader
 * over the whole canvas, so only pixels inside the rounded shape keep their alpha.
 */
package com.soldavia.chat.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

class CustomFlipViewPostHoneycombDrawer implements CustomFlipViewDrawer {

    final CustomFlipView flipView;
    private final Paint maskPaint;
    private final Canvas widgetCanvas;
    private Bitmap widgetBitmap;

    public CustomFlipViewPostHoneycombDrawer(CustomFlipView flipView) {
        this.flipView = flipView;
        maskPaint = new Paint();
        widgetCanvas = new Canvas();
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void onLayout(int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Bitmap.createBitmap rejects a zero or negative size, so an empty view keeps its previous
        // mask.
        if (width <= 0 || height <= 0) {
            return;
        }
        widgetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        widgetCanvas.setBitmap(widgetBitmap);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        widgetCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        widgetCanvas.drawRoundRect(new RectF(flipView.getPaddingLeft(), flipView.getPaddingTop(),
                        width - flipView.getPaddingRight(), height - flipView.getPaddingBottom()),
                flipView.filletRadius, flipView.filletRadius, paint
        );

        // extractAlpha keeps only the alpha, so the white fill colour has no effect; CLAMP extends
        // the edge pixels past the bitmap's bounds.
        maskPaint.setShader(new BitmapShader(widgetBitmap.extractAlpha(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void dispatchDrawSide(Canvas canvas) {
        flipView.dispatchDrawSideSuper(canvas);
        // DST_IN scales the drawn side by the mask's alpha, so the corners outside the rounded
        // rectangle turn transparent.
        canvas.drawPaint(maskPaint);
    }

}
