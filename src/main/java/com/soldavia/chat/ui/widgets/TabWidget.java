/*
 * Hosts at most one replaceable child that fills the frame, given directly, as a layout resource
 * or through the custom_view attribute. Each real change is reported to subclasses through
 * onCustomViewChange so they can bind parts of the new child. Every constructor ends in the
 * four-argument one, so for attribute-built widgets the hook runs before any subclass constructor
 * body. Attaching to a window fails unless the parent is a TabView.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.soldavia.chat.R;

public class TabWidget extends FrameLayout {
	private View customView;

	protected void onCustomViewChange(View view) {
		// this is intended for adding custom behavior to this widget. See the
		// example TabWidgetLabel and TabWidgetIcon.
	}

	public void setCustomView(View view) {
		// Setting the same view again does nothing, so the hook fires only on a change. Passing
		// null removes the current child and calls the hook with null.
		if (customView != view) {
			if (customView != null) {
				removeView(customView);
			}
			customView = view;
			if (customView != null) {
				addView(customView, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			}
			onCustomViewChange(view);
		}
	}

	public void setCustomView(int resource) {
		// Resource 0 means no view. Inflating without attaching leaves setCustomView to add the
		// child, once, with match-parent params.
		setCustomView(resource != 0 ? LayoutInflater.from(getContext())
				.inflate(resource, this, false) : null);
	}

	private void initWidget(Context context, AttributeSet attributes,
			int style, int defStyle) {
		if (attributes != null) {
			TypedArray styles = context.obtainStyledAttributes(attributes,
					R.styleable.TabWidget, style, defStyle);
			assert styles != null;
			// A missing attribute yields 0, i.e. null, which equals the still-null field, so the
			// hook is not called.
			setCustomView(styles.getResourceId(
					R.styleable.TabWidget_custom_view, 0));
			styles.recycle();
		}
		setClickable(true);
	}

	protected TabWidget(Context context, AttributeSet attributes, int style,
			int defStyle) {
		super(context, attributes, style);
		initWidget(context, attributes, style, defStyle);
	}

	public TabWidget(Context context, AttributeSet attributes, int style) {
		this(context, attributes, style, 0);
	}

	public TabWidget(Context context, AttributeSet attributes) {
		this(context, attributes, R.attr.tabWidgetStyle);
	}

	public TabWidget(Context context) {
		this(context, null);
	}

	@Override
	protected void onAttachedToWindow() {
		// The check runs on attach rather than in construction, so the widget can be built and
		// configured first.
		if (!(getParent() instanceof TabView)) {
			throw new Error(
					"TabLabel is intended to be used within the TabView only.");
		} else {
			super.onAttachedToWindow();
		}
	}
}
