package com.synolin.utilities.android.ui.widget;

import android.view.View;

/**
 * Told which item of a widget was selected, by the item's view and id.
 */
public interface OnItemSelectedListener {
	void onItemSelected(View view, int id);
}
