package com.synolin.utilities.android.ui.widget.recycling;

import android.view.View;

/**
 * A view taken from a {@link ViewRecycleBin}. {@link #reusable} is set when the view last showed
 * the same adapter position, so it can be shown again as it is; otherwise it is only a view to
 * convert.
 */
public class RecycledView {
	public final View view;

	public final boolean reusable;

	RecycledView(View view, boolean reusable) {
		this.view = view;
		this.reusable = reusable;
	}
}
