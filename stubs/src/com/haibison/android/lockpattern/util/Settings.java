/*
 * Stand-in for the android-lockpattern library's util.Settings (haibison android-lockpattern v3,
 * not served here): the display settings, read from the library's preferences file with the
 * library's defaults (4 wired dots at least, 5 retries, no stealth mode).
 */
package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    private Settings() {
    }

    public static SharedPreferences p(Context context) {
        return context.getApplicationContext().getSharedPreferences("alp_settings", Context.MODE_PRIVATE);
    }

    public static class Display {

        public static final String METADATA_STEALTH_MODE = "stealthMode";
        public static final String METADATA_MIN_WIRED_DOTS = "minWiredDots";
        public static final String METADATA_MAX_RETRIES = "maxRetries";
        static final int DEFAULT_MIN_WIRED_DOTS = 4;
        static final int DEFAULT_MAX_RETRIES = 5;

        private Display() {
        }

        public static boolean isStealthMode(Context context) {
            return p(context).getBoolean(METADATA_STEALTH_MODE, false);
        }

        /**
         * Whether the "forgot pattern" button is shown (default false). The library's v3 has no
         * such setting; the app reads one under this meaning.
         */
        public static boolean isForgotPatternButtonShown(Context context) {
            return p(context).getBoolean("forgotPatternButton", false);
        }

        public static int getMinWiredDots(Context context) {
            return p(context).getInt(METADATA_MIN_WIRED_DOTS, DEFAULT_MIN_WIRED_DOTS);
        }

        public static int validateMinWiredDots(Context context, int v) {
            return v <= 0 || v > 9 ? DEFAULT_MIN_WIRED_DOTS : v;
        }

        public static int getMaxRetries(Context context) {
            return p(context).getInt(METADATA_MAX_RETRIES, DEFAULT_MAX_RETRIES);
        }

        public static int validateMaxRetries(Context context, int v) {
            return v <= 0 ? DEFAULT_MAX_RETRIES : v;
        }
    }
}
