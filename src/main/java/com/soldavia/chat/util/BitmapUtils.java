package com.soldavia.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images to the size their use needs, reading no more pixels than that size asks for.
 */
public final class BitmapUtils {

    public enum DecodeType {
        /** The image as it is; the sizes are not used. */
        JUST_DECODE,
        /** Scaled, up or down, to exactly the sizes given. */
        BOTH_SHOULD_BE_EQUAL_IF_LARGER_OR_LESS,
        /** Cut about its centre to the proportion of the sizes given, then scaled to exactly them. */
        BOTH_SHOULD_BE_EQUAL_CUT
    }

    private BitmapUtils() {}

    /** Opens the source again for each pass over it. */
    private interface Source {
        InputStream open() throws IOException;
    }

    public static Bitmap decodeUri(final Context context, final Uri uri, int width, int height, DecodeType type) throws IOException {
        return decode(new Source() {
            @Override
            public InputStream open() throws IOException {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("Cannot open " + uri);
                }
                return in;
            }
        }, width, height, type);
    }

    public static Bitmap decodeFile(final File file, int width, int height, DecodeType type) throws IOException {
        return decode(new Source() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(file);
            }
        }, width, height, type);
    }

    public static Bitmap decodeBase64(String base64, int width, int height, DecodeType type) throws IOException {
        final byte[] bytes;
        try {
            bytes = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        return decode(new Source() {
            @Override
            public InputStream open() {
                return new ByteArrayInputStream(bytes);
            }
        }, width, height, type);
    }

    private static Bitmap decode(Source source, int width, int height, DecodeType type) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (type != DecodeType.JUST_DECODE && width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            read(source, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("Not an image");
            }
            // the largest power of two that keeps both sides at least as large as asked
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = read(source, options);
        if (bitmap == null) {
            throw new IOException("Not an image");
        }
        if (type == DecodeType.JUST_DECODE || width <= 0 || height <= 0) {
            return bitmap;
        }
        if (type == DecodeType.BOTH_SHOULD_BE_EQUAL_CUT) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // the part about the centre with the proportion width : height
            int cutW = Math.min(w, (int) ((long) h * width / height));
            int cutH = Math.min(h, (int) ((long) w * height / width));
            if (cutW > 0 && cutH > 0 && (cutW != w || cutH != h)) {
                bitmap = Bitmap.createBitmap(bitmap, (w - cutW) / 2, (h - cutH) / 2, cutW, cutH);
            }
        }
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    private static Bitmap read(Source source, BitmapFactory.Options options) throws IOException {
        InputStream in = source.open();
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
