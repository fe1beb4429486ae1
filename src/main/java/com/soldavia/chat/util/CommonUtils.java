package com.soldavia.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.synolin.utilities.android.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The app's helpers. The general ones (makeIntentExtraName, makeIntentActionName, areEqual,
 * cyclicIndex) come from {@link Utils}.
 */
public class CommonUtils extends Utils {

    protected CommonUtils() {}

    /**
     * @return the view's text, or "" for a view without text; never null and never trimmed
     */
    public static String getText(TextView view) {
        CharSequence text = view.getText();
        return text == null ? "" : text.toString();
    }

    /**
     * The option an option button shows, as it is stored with the profile.
     *
     * @return the button's text, or null when it shows none
     */
    public static String getOptionText(TextView button) {
        CharSequence text = button.getText();
        return (text == null || text.length() == 0) ? null : text.toString();
    }

    /**
     * Compresses the bitmap and gives the bytes as a stream, as uploads read them.
     */
    public static InputStream getInputStreamFromBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bytes);
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /**
     * @return the English names of the ISO countries, sorted; a new list the caller may change
     */
    public static List<String> getCountries() {
        List<String> countries = new ArrayList<String>();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
            if (name.length() > 0 && !countries.contains(name)) {
                countries.add(name);
            }
        }
        Collections.sort(countries);
        return countries;
    }

    /**
     * Time of a message as the lists show it: relative ("5 minutes ago", "2 hours ago") within
     * the last day, else its date, with the year only when showYear is set.
     */
    public static String getMessageTimeString(long time, boolean showYear, Context context) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - time) < DateUtils.DAY_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH
                | (showYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR);
        return DateUtils.formatDateTime(context, time, flags);
    }

    public static boolean equals(Object a, Object b) {
        return areEqual(a, b);
    }

    public static int compare(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * @return the text without the white space around it, as a message is sent
     */
    public static String trimMessageText(String text) {
        return text == null ? null : text.trim();
    }

    /**
     * Closes the stream, if there is one, ignoring a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
