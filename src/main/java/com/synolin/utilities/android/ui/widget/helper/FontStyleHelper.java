package com.synolin.utilities.android.ui.widget.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synolin.utilities.StyleableAttributes;

/**
 * Sets the typeface of a TextView from a font file in the assets, named by the attribute
 * customFont (e.g. "fonts/Roboto-Light.ttf").
 */
public class FontStyleHelper {

	private final TextView textView;

	public FontStyleHelper(TextView textView) {
		this.textView = textView;
	}

	public void initStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableAttributes.TextViewFontExtension, defStyle, defStyleRes);
		final String customFont = a.getString(StyleableAttributes.TextViewFontExtension_customFont);
		a.recycle();
		if (customFont != null) {
			textView.setTypeface(Typeface.createFromAsset(context.getAssets(), customFont));
		}
	}
}
