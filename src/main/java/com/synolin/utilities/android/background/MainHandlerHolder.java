/*
 * Holds one TaskResultHandler bound to the main looper, created when this class is first
 * initialized.
 */
package com.synolin.utilities.android.background;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

@SuppressLint("HandlerLeak")
final class MainHandlerHolder {
	static final Handler mainHandler = new TaskResultHandler(
			Looper.getMainLooper());
}
