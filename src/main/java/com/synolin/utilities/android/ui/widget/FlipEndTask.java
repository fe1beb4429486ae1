package com.synolin.utilities.android.ui.widget;

/**
 * Runnable posted by its owning view at the end of each flip.
 */
class FlipEndTask implements Runnable {
	final FlipView view;

	FlipEndTask(FlipView owner) {
		this.view = owner;
	}

	@Override
	public void run() {
		FlipListener l = view.flipListener;
	}
}
