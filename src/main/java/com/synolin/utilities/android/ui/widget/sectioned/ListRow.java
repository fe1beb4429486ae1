package com.synolin.utilities.android.ui.widget.sectioned;

import android.view.View;
import android.view.ViewGroup;

/**<p>Common interface for rows displayed by {@link SectionedAdapter}.</p>
 * <p>It's made generic to allow type-safe retrieving its data.
 * <p>Instances of this interface should be yielded by specific implementation(s) of {@link SectionedAdapter}.
 * @see SectionedAdapter#makeSectionItem(int, Comparable, int, int)
 * @see SectionedAdapter#makeListItem(int, Object, int)
 * @see #getData() */
public interface ListRow<T> {

	/**Yields appropriate view.*/
	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	/**Yields view type of this row, used by the adapter for recycling views.*/
	public abstract int getViewType();

	/**Returns underlying data object or {@code null} in case of lack of such one.*/
	public abstract T getData();

}
