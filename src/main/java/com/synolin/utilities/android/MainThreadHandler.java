/*
 * Holds one shared Handler on the main Looper, created when the class initializes.
 */
package com.synolin.utilities.android;

import android.os.Handler;
import android.os.Looper;

final class MainThreadHandler {
    public static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
}
