/*
 * Adapter that lets FilletHelper run a FilletImageView's base ImageView drawing through the
 * Function interface; the result is always null.
 */
package com.soldavia.chat.ui.widgets;

import android.graphics.Canvas;

import com.synolin.utilities.android.util.Function;

class FilletImageViewSuperDraw implements Function<Canvas, Void> {

    final FilletImageView imageView;

    FilletImageViewSuperDraw(FilletImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public Void call(Canvas input) {
        imageView.drawSuper(input);
        return null;
    }

}
