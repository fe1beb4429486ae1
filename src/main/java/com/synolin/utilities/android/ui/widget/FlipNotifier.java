/*
 * Runnable that holds a FlipView and a page, column and row set at construction; when run, it
 * reads the view's flipListener into a local variable.
 */
package com.synolin.utilities.android.ui.widget;

class FlipNotifier implements Runnable {

	final FlipView view;

	final int page;

	final int column;

	final int row;

	FlipNotifier(FlipView owner, int page, int column, int row) {
		this.view = owner;
		this.page = page;
		this.column = column;
		this.row = row;
	}

	@Override
	public void run() {
		FlipListener l = view.flipListener;
	}

}
