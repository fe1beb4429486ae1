/*
 * An EditText with IME-aware key handling whose font style, text and hint are configured through
 * two helper objects. Each constructor passes its XML attributes and default style to both
 * helpers. The String overloads of setText and setHint go through the text helper instead of
 * straight to the widget.
 */
package com.synolin.utilities.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.synolin.utilities.android.ui.widget.helper.FontStyleHelper;
import com.synolin.utilities.android.ui.widget.helper.FontTextHelper;

/**
 * An {@linkplain android.widget.EditText} view that supports fonts.
 */
public class EditTextFontView extends EditTextImeAware {

	/**
	 * Field initializers run after the super constructor returns, so the helpers exist before any
	 * applyStyleable call in a constructor body.
	 */
	private final FontStyleHelper fontStyleHelper = new FontStyleHelper(this);
	private final FontTextHelper fontTextHelper = new FontTextHelper(this);

	public EditTextFontView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyleable(context, attrs, 0, 0);
	}

	public EditTextFontView(Context context, AttributeSet attrs, int defStyle) {
		// Passes 0 as the default style resource to the protected constructor.
		this(context, attrs, defStyle, 0);
	}

	protected EditTextFontView(Context context, AttributeSet attrs, int defStyle, int defStyleRef) {
		super(context, attrs, defStyle);
		applyStyleable(context, attrs, defStyle, defStyleRef);
	}

	public EditTextFontView(Context context) {
		super(context);
		applyStyleable(context, null, 0, 0);
	}

	public void setText(String text) {
		fontTextHelper.setText(text);
	}

	public void setHint(String hint) {
		fontTextHelper.setHint(hint);
	}

	// PRIVATE

	private void applyStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// Views built in code without attributes skip both helpers' styleable setup.
		if (attrs != null) {
			fontStyleHelper.initStyleable(context, attrs, defStyle, defStyleRes);
			fontTextHelper.initStyleable(context, attrs, defStyle, defStyleRes);
		}
	}
}
