package com.synolin.utilities.android.ui.widget.recycling;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps views that went off screen, per view type, with the adapter position each one showed.
 */
public class ViewRecycleBin {

	private SparseArray<View>[] scrapViews;

	public ViewRecycleBin() {
		setViewTypeCount(1);
	}

	/**
	 * Drops all kept views and makes room for the given number of view types.
	 */
	@SuppressWarnings("unchecked")
	public void setViewTypeCount(int viewTypeCount) {
		scrapViews = new SparseArray[Math.max(viewTypeCount, 1)];
		for (int i = 0; i < scrapViews.length; i++) {
			scrapViews[i] = new SparseArray<View>();
		}
	}

	/**
	 * Keeps the view that showed the position; a view kept before for the same position is
	 * replaced.
	 */
	public void add(View view, int index, int viewType) {
		if (view != null && viewType >= 0 && viewType < scrapViews.length) {
			scrapViews[viewType].put(index, view);
		}
	}

	/**
	 * Takes a kept view of the type out of the bin: the one that showed the position if there is
	 * one (reusable), else any view of that type.
	 *
	 * @return the view, or {@code null} if none of that type is kept.
	 */
	public RecycledView obtain(int index, int viewType) {
		if (viewType < 0 || viewType >= scrapViews.length) {
			return null;
		}
		final SparseArray<View> views = scrapViews[viewType];
		final View same = views.get(index);
		if (same != null) {
			views.remove(index);
			return new RecycledView(same, true);
		}
		if (views.size() == 0) {
			return null;
		}
		final View other = views.valueAt(views.size() - 1);
		views.removeAt(views.size() - 1);
		return new RecycledView(other, false);
	}
}
