package com.synolin.utilities.android.ui.widget.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synolin.utilities.StyleableAttributes;

import java.util.Locale;

/**
 * Capitalizes the text and hint of a TextView as the attribute capitalizeText says: none,
 * sentences (first letter of each sentence), words (first letter of each word) or whole (every
 * letter).
 */
public class FontTextHelper {

	public static final int CAPITALIZE_NONE = 0;
	public static final int CAPITALIZE_SENTENCES = 1;
	public static final int CAPITALIZE_WORDS = 2;
	public static final int CAPITALIZE_WHOLE = 3;

	private final TextView textView;

	private int capitalize = CAPITALIZE_NONE;

	public FontTextHelper(TextView textView) {
		this.textView = textView;
	}

	/**
	 * Reads capitalizeText and applies it to the text and hint already set.
	 */
	public void initStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableAttributes.CapitalizeExtension, defStyle, defStyleRes);
		capitalize = a.getInt(StyleableAttributes.CapitalizeExtension_capitalizeText, CAPITALIZE_NONE);
		a.recycle();
		if (capitalize != CAPITALIZE_NONE) {
			if (textView.getText() != null) {
				setText(textView.getText().toString());
			}
			if (textView.getHint() != null) {
				setHint(textView.getHint().toString());
			}
		}
	}

	public void setText(String text) {
		textView.setText(capitalize(text));
	}

	public void setHint(String hint) {
		textView.setHint(capitalize(hint));
	}

	String capitalize(String text) {
		if (text == null || capitalize == CAPITALIZE_NONE) {
			return text;
		}
		if (capitalize == CAPITALIZE_WHOLE) {
			return text.toUpperCase(Locale.getDefault());
		}
		final StringBuilder result = new StringBuilder(text);
		boolean start = true;
		for (int i = 0; i < result.length(); i++) {
			final char c = result.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				if (start) {
					result.setCharAt(i, Character.toUpperCase(c));
				}
				start = false;
			} else if (capitalize == CAPITALIZE_WORDS ? Character.isWhitespace(c) : c == '.' || c == '!' || c == '?') {
				start = true;
			}
		}
		return result.toString();
	}
}
