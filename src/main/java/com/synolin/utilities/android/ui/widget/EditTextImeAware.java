/*
 * An EditText that hands pre-IME key events to a delegate, together with an optional pre-IME
 * listener. A handler that runs EditText's own onKeyPreIme is also passed, so the delegate can use
 * the default behaviour as a fallback.
 */
package com.synolin.utilities.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.synolin.utilities.android.ui.widget.helper.ImeAwareDelegate;
import com.synolin.utilities.android.ui.widget.helper.PreImeEventListener;
import com.synolin.utilities.android.util.BiFunction;

public class EditTextImeAware extends EditText {

	private final ImeAwareDelegate imeDelegate = new ImeAwareDelegate(this);

	public EditTextImeAware(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextImeAware(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	/**
	 * The defStyleRef argument is accepted but not passed on; only defStyle reaches EditText.
	 */
	protected EditTextImeAware(Context context, AttributeSet attrs, int defStyle, int defStyleRef) {
		super(context, attrs, defStyle);
	}

	public EditTextImeAware(Context context) {
		super(context);
	}

	public void setOnPreImeEventListener(PreImeEventListener listener) {
		imeDelegate.setPreImeEventListener(listener);
	}

	@Override
	public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
		// Whatever the delegate returns is reported to the framework as whether the key was
		// consumed.
		return imeDelegate.onKeyPreIme(keyCode, event, preImeHandler);
	}

	// PRIVATE

	private final BiFunction<Integer, KeyEvent, Boolean> preImeHandler = new BiFunction<Integer, KeyEvent, Boolean>() {
		@Override
		public Boolean apply(Integer keyCode, KeyEvent event) {
			// Qualified super call reaches EditText's onKeyPreIme directly; calling onKeyPreIme
			// here would re-enter the override and recurse.
			return EditTextImeAware.super.onKeyPreIme(keyCode, event);
		}
	};
}
