/*
 * Decodes through the base image decoder, then crops any non-square bitmap to the centered square
 * of its shorter side, recycling the uncropped bitmap.
 */
package com.soldavia.chat.components.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * Decodes an image and crops it to the centered square of its shorter side.
 */
public class SquareImageDecoder extends BaseImageDecoder {

	public SquareImageDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}

	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
		Bitmap bitmap = super.decode(decodingInfo);
		if (bitmap == null || bitmap.getWidth() == bitmap.getHeight()) {
			return bitmap;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: 400x300 gives size 300 and offsets x 50, y 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		// createBitmap can return the source itself, which must then stay unrecycled.
		if (square != bitmap) {
			bitmap.recycle();
		}
		return square;
	}
}
