package com.synolin.utilities.android.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A preference holding a string edited in a dialog with an EditText; the behaviour is the
 * framework's {@link android.preference.EditTextPreference}.
 */
public class EditTextPreference extends android.preference.EditTextPreference {

	public EditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextPreference(Context context) {
		super(context);
	}
}
