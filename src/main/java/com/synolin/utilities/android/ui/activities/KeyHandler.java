package com.synolin.utilities.android.ui.activities;

import android.view.KeyEvent;

/**
 * A handler to execute when a key event is triggered.
 *
 */
public interface KeyHandler {

	/**
	 * Executes some logic if needed, when a key code is received.
	 *
	 * @param keyCode the key code of the event
	 * @param event the event itself
	 * @return {@code true} if the logic was executed, {@code false} otherwise
	 */
	boolean handleKey(int keyCode, KeyEvent event);
}
