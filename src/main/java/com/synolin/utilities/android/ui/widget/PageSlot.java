/*
 * Mutable holder that pairs a View with an index and a count.
 */
package com.synolin.utilities.android.ui.widget;

import android.view.View;

class PageSlot {

	View view;
	
	int index;
	int count;

}
