package com.soldavia.chat.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Resource helpers in one place, so callers need not pick between the older and newer forms of
 * the drawable calls.
 */
public final class ResUtil {

    private ResUtil() {}

    public static Drawable getDrawable(Resources res, int id) {
        return res.getDrawable(id, null);
    }

    public static void setBackgroungDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
