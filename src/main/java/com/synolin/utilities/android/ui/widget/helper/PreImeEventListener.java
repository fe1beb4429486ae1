package com.synolin.utilities.android.ui.widget.helper;

import android.view.KeyEvent;
import android.view.View;

/**
 * Sees the key events of a view before its input method does.
 */
public interface PreImeEventListener {
	/**
	 * @return {@code true} to consume the event.
	 */
	boolean onPreImeEvent(View view, int keyCode, KeyEvent event);
}
