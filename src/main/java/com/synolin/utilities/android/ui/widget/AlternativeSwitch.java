/*
 * Turns a group of child views, each of which must have an id, into a one-of-many picker that
 * starts expanded with every child shown. The first collapse records the full child list and
 * removes every child but one from the layout. If nothing has been picked yet, it selects the
 * first child, or the last one when head-reversed. Clicking a child either expands the container
 * or picks that child and collapses it again. An expansion collapses by itself after a delay, and
 * once a child is selected, the overridden add and remove methods throw.
 */
package com.synolin.utilities.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.synolin.utilities.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A view container for alternative switches: ui views that allow to make just one choice from a very few ones.
 * <p>
 * When collapsed, only the selected child view is shown. Clicking it expands the container and shows all children;
 * clicking one of them selects it and collapses the container again.
 */
public class AlternativeSwitch extends LinearLayout implements View.OnClickListener,
		ViewGroup.OnHierarchyChangeListener,
		Runnable {

	/**
	 * Null-object listeners, so the rest of the class calls them without null checks; both setters
	 * fall back to them when given null.
	 */
	private static final OnItemSelectedListener NO_OP_LISTENER = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(View v, int id) {
		}
	};

	private static final OnHierarchyChangeListener NO_OP_HIERARCHY_LISTENER = new OnHierarchyChangeListener() {
		@Override
		public void onChildViewAdded(View parent, View child) {
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	};

	/**
	 * Called from a Runnable posted in selectView, so it runs after the current click or collapse
	 * has finished.
	 */
	OnItemSelectedListener itemSelectedListener = NO_OP_LISTENER;

	/**
	 * Original child order, captured during the first collapse; expand re-inserts children from
	 * this list.
	 */
	private final List<View> childViews = new ArrayList<View>();

	/**
	 * Null until the first selection; once set, checkHierarchyMutable rejects every add and
	 * remove.
	 */
	private View selectedView;

	private OnHierarchyChangeListener hierarchyListener = NO_OP_HIERARCHY_LISTENER;

	private boolean headReversed;

	/**
	 * Starts true (see init), so the first collapse is the one that records children and picks a
	 * default.
	 */
	private boolean expanded;

	public AlternativeSwitch(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public AlternativeSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AlternativeSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr, 0);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener == null ? NO_OP_LISTENER : itemSelectedListener;
	}

	/**
	 * @param headReversed if true, the selected item will be placed in the end of the container
	 */
	public void setHeadReversed(boolean headReversed) {
		this.headReversed = headReversed;
	}

	public int getSelectedId() {
		return selectedView != null ? selectedView.getId() : View.NO_ID;
	}

	private void hideOthers(View keepView) {
		// Throws IllegalStateException when fewer than two children are present.
		checkChildCount(getChildCount());
		if (selectedView == null) {
			// Only before the first selection are all children still attached, so the snapshot is
			// taken just then.
			for (int i = 0, count = getChildCount(); i < count; i++) {
				childViews.add(i, getChildAt(i));
			}
		}
		// Cancels a pending auto-collapse posted by expand.
		removeCallbacks(this);
		expanded = false;
		// Iterates backwards so that removing a child does not shift the indices still to be
		// visited.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child != keepView) {
				// Calls super to bypass this class's removeViewInLayout override, whose hierarchy
				// and child-count checks would throw here.
				super.removeViewInLayout(child);
			}
		}
		// removeViewInLayout itself neither requests a layout nor invalidates.
		requestLayout(); // IMPORTANT!
		invalidate(); // IMPORTANT!
	}

	public void collapse() {
		if (expanded) {
			// With no selection, children [A, B, C] keep A, or C when head-reversed, and that kept
			// view becomes the selection.
			View viewToKeep = this.selectedView != null ? this.selectedView : getChildAt(headReversed ? getChildCount() - 1 : 0);
			hideOthers(viewToKeep);
			if (selectedView == null) {
				selectView(viewToKeep);
			}
		}
	}

	public void expand() {
		if (!expanded) {
			int childCount = childViews.size();
			// Example: with childViews [A, B, C] and B selected, the result is [B, A, C]; when
			// head-reversed it is [A, C, B].
			int pos = headReversed ? 0 : 1;
			for (int i = 0; i < childCount; i++) {
				View child= childViews.get(i);
				if(child != selectedView){
					// Calls super.addView to bypass checkHierarchyMutable, which would throw now
					// that a view is selected.
					super.addView(child, pos++, child.getLayoutParams());
				}
			}
			expanded = true;
			// After 6 × 1024 = 6144 ms, run() calls collapse.
			postDelayed(this, 6L * 1024);
		}
	}

	@Override
	public void onClick(View view) {
		if (expanded) {
			hideOthers(view);
			if(selectedView != view){
				// Clicking the already selected child only collapses and does not notify the
				// listener again.
				selectView(view);
			}
		} else {
			expand();
		}
	}

	private void selectView(final View view) {
		post(new Runnable() {
			@Override
			public void run() {
				itemSelectedListener.onItemSelected(view, view.getId());
			}
		});
		selectedView = view;
	}

	@Override
	public void run() {
		collapse();
	}

	@Override
	public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
		hierarchyListener = listener != null ? listener : NO_OP_HIERARCHY_LISTENER;
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		if (child.getId() == View.NO_ID) {
			// Thrown as an Error, not an exception, because getSelectedId and the listener rely on
			// child ids.
			throw new Error("id field for a child view is mandatory here!");
		}
		// Removing or re-adding a child passes through these callbacks, so a child hidden by a
		// collapse loses its click listener and gets it back when shown.
		child.setOnClickListener(this);
		hierarchyListener.onChildViewAdded(parent, child);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		child.setOnClickListener(null);
		hierarchyListener.onChildViewRemoved(parent, child);
	}

	/**
	 * Ensures that the hierarchy is not changed after the view was collapsed once.
	 */
	private void checkHierarchyMutable() {
		if (selectedView != null) {
			throw new IllegalStateException("It is not allowed to change the hierarchy state after view was collapsed once!");
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		checkHierarchyMutable();
		super.addView(child, index, params);
	}

	private static void checkChildCount(int childCount) {
		if (childCount < 2) {
			throw new IllegalStateException("This parent MUST have at least two children.");
		}
	}

	@Override
	public void removeView(View view) {
		checkHierarchyMutable();
		// The count is checked before the removal, so at least two children must be present when
		// it is called.
		checkChildCount(getChildCount());
		super.removeView(view);
	}

	@Override
	public void removeViewInLayout(View view) {
		checkHierarchyMutable();
		checkChildCount(getChildCount());
		super.removeViewInLayout(view);
	}

	@Override
	public void removeViews(int start, int count) {
		checkHierarchyMutable();
		super.removeViews(start, count);
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		checkHierarchyMutable();
		super.removeViewsInLayout(start, count);
	}

	@Override
	public void removeAllViews() {
		checkHierarchyMutable();
		super.removeAllViews();
	}

	@Override
	public void removeAllViewsInLayout() {
		checkHierarchyMutable();
		super.removeAllViewsInLayout();
	}

	// PRIVATE

	private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// Calls super so that this instance becomes the real listener; the override would only
		// store it as the chained listener.
		super.setOnHierarchyChangeListener(this);
		expanded = true;
		boolean headReversed = this.headReversed;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlternatiweSwitch, defStyle, defStyleRes);
			// The current field value (false unless already set) is the default when the attribute
			// is absent.
			headReversed = a.getBoolean(R.styleable.AlternatiweSwitch_headReversed, headReversed);
			a.recycle();
		}
		setHeadReversed(headReversed);
	}
}
