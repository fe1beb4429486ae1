package com.synolin.utilities.android.ui.widget.helper;

import android.view.KeyEvent;
import android.widget.EditText;

import com.synolin.utilities.android.util.BiFunction;

/**
 * Hands the pre-IME key events of an EditText to a {@link PreImeEventListener} before the
 * EditText's own handling.
 */
public class ImeAwareDelegate {

	private final EditText editText;

	private PreImeEventListener listener;

	public ImeAwareDelegate(EditText editText) {
		this.editText = editText;
	}

	public void setPreImeEventListener(PreImeEventListener listener) {
		this.listener = listener;
	}

	/**
	 * @param superCall the EditText's own onKeyPreIme, called when the listener does not consume
	 * the event.
	 */
	public boolean onKeyPreIme(int keyCode, KeyEvent event, BiFunction<Integer, KeyEvent, Boolean> superCall) {
		final PreImeEventListener l = listener;
		if (l != null && l.onPreImeEvent(editText, keyCode, event)) {
			return true;
		}
		return superCall.apply(keyCode, event);
	}
}
