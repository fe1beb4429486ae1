package com.synolin.utilities.android.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A preference that shows a dialog to edit its value; the behaviour is the framework's
 * {@link android.preference.DialogPreference}. Subclasses bind the dialog's views in
 * onBindDialogView and store the value in onDialogClosed.
 */
public abstract class DialogPreference extends android.preference.DialogPreference {

	public DialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
