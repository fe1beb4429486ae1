/*
 * Checks BitmapUtils.decodeBase64 for each decode type, and checks that non-image data raises
 * IOException. Robolectric's native graphics mode is used so that decoded and scaled pixels can be
 * read back. The helper builds a base64 PNG with a red left half and a blue right half. The
 * position of that colour boundary in each result shows whether the image was squeezed whole or
 * cropped.
 */
package com.soldavia.chat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /**
     * Returns a lossless PNG as base64. For a width of 400, columns 0 to 199 are red and 200 to
     * 399 are blue.
     */
    private static String png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // left half red, right half blue
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? 0xffff0000 : 0xff0000ff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void decodeTypesGiveTheSizesTheirUsesNeed() throws IOException {
        String wide = png(400, 100);

        // JUST_DECODE ignores the requested 50x50 and keeps 400x100.
        Bitmap asIs = BitmapUtils.decodeBase64(wide, 50, 50, BitmapUtils.DecodeType.JUST_DECODE);
        assertEquals(400, asIs.getWidth());
        assertEquals(100, asIs.getHeight());

        // The whole 400x100 image is squeezed into 80x80, so the boundary falls at x 40. Column 5
        // is red and column 75 is blue.
        Bitmap scaled = BitmapUtils.decodeBase64(wide, 80, 80, BitmapUtils.DecodeType.BOTH_SHOULD_BE_EQUAL_IF_LARGER_OR_LESS);
        assertEquals(80, scaled.getWidth());
        assertEquals(80, scaled.getHeight());
        // the whole image is kept: red on the left, blue on the right
        assertEquals(0xffff0000, scaled.getPixel(5, 40));
        assertEquals(0xff0000ff, scaled.getPixel(75, 40));

        // The expected pixels match cropping the centre 100x100 square (x 150 to 249) and reducing
        // it to 20x20. This puts the boundary at x 10, so column 2 is red and column 17 is blue.
        Bitmap cut = BitmapUtils.decodeBase64(wide, 20, 20, BitmapUtils.DecodeType.BOTH_SHOULD_BE_EQUAL_CUT);
        assertEquals(20, cut.getWidth());
        assertEquals(20, cut.getHeight());
        // the middle square of the image: its left half red, its right half blue
        assertEquals(0xffff0000, cut.getPixel(2, 10));
        assertEquals(0xff0000ff, cut.getPixel(17, 10));

        // A 10x10 image is enlarged to 30 wide, so this type also grows images smaller than the
        // target.
        Bitmap larger = BitmapUtils.decodeBase64(png(10, 10), 30, 30, BitmapUtils.DecodeType.BOTH_SHOULD_BE_EQUAL_IF_LARGER_OR_LESS);
        assertEquals(30, larger.getWidth());
    }

    @Test
    public void notAnImageIsAnIOException() {
        try {
            // This is valid base64 whose bytes are not an image. fail is reached only if no
            // IOException is thrown.
            BitmapUtils.decodeBase64(Base64.encodeToString("text".getBytes(), Base64.DEFAULT), 10, 10, BitmapUtils.DecodeType.BOTH_SHOULD_BE_EQUAL_CUT);
            fail();
        } catch (IOException expected) {
        }
    }
}
