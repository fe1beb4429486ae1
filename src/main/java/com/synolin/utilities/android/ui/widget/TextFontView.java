/*
 * A TextView whose typeface and capitalization come from layout attributes. The constructors given
 * attributes pass them to FontStyleHelper, which loads the asset font, and to FontTextHelper,
 * which recapitalizes the text and hint that the TextView already set. setText and setHint with a
 * String go through the same capitalization.
 */
package com.synolin.utilities.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synolin.utilities.android.ui.widget.helper.FontStyleHelper;
import com.synolin.utilities.android.ui.widget.helper.FontTextHelper;

/**
 * A {@linkplain android.widget.TextView} view that supports fonts.
 */
public class TextFontView extends TextView {

	private final FontStyleHelper fontStyleHelper = new FontStyleHelper(this);

	private final FontTextHelper fontTextHelper = new FontTextHelper(this);

	public TextFontView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyleable(context, attrs, 0, 0);
	}

	public TextFontView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyleable(context, attrs, defStyle, 0);
	}

	/**
	 * Built without attributes, no font is loaded and capitalization stays none, so text and hint
	 * are set unchanged.
	 */
	public TextFontView(Context context) {
		super(context);
	}

	public void setText(String text) {
		fontTextHelper.setText(text);
	}

	public void setHint(String hint) {
		fontTextHelper.setHint(hint);
	}

	private void applyStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		if (attrs != null) {
			fontStyleHelper.initStyleable(context, attrs, defStyle, defStyleRes);
			fontTextHelper.initStyleable(context, attrs, defStyle, defStyleRes);
		}
	}
}
