/*
 * Toggles a SlidingDrawer on each click, closing it when expanded and opening it otherwise, but
 * does nothing while it is locked.
 */
package com.synolin.utilities.android.ui.widget;

import android.view.View;

class DrawerClickListener implements View.OnClickListener {

	final SlidingDrawer drawer;
	
	DrawerClickListener(SlidingDrawer drawer) {
		this.drawer = drawer;
	}
	
	@Override
	public void onClick(View v) {
		if(!drawer.locked)
		if (drawer.expanded) {
			drawer.close();
		} else {
			drawer.open();
		}		
	}

}
