package com.synolin.utilities.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.synolin.utilities.StyleableAttributes;

/**
 * A drawer of two children named by the attributes handle and content: the content is shown
 * (expanded) or hidden (collapsed), and with allowSingleTap a click on the handle toggles it
 * unless the drawer is locked. drawerOrientation top or bottom lays the children out vertically,
 * left or right horizontally.
 */
public class SlidingDrawer extends LinearLayout {

	private static final int ORIENTATION_LEFT = 1;
	private static final int ORIENTATION_RIGHT = 3;

	boolean locked;

	boolean expanded;

	private final int handleId;

	private final int contentId;

	private final boolean allowSingleTap;

	private View content;

	public SlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.SlidingDrawer, defStyle, 0);
		final int drawerOrientation = a.getInt(StyleableAttributes.SlidingDrawer_drawerOrientation, 0);
		handleId = a.getResourceId(StyleableAttributes.SlidingDrawer_handle, 0);
		contentId = a.getResourceId(StyleableAttributes.SlidingDrawer_content, 0);
		allowSingleTap = a.getBoolean(StyleableAttributes.SlidingDrawer_allowSingleTap, true);
		a.recycle();
		setOrientation(drawerOrientation == ORIENTATION_LEFT || drawerOrientation == ORIENTATION_RIGHT
				? HORIZONTAL : VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final View handle = findViewById(handleId);
		content = findViewById(contentId);
		if (handle != null && allowSingleTap) {
			handle.setOnClickListener(new DrawerClickListener(this));
		}
		if (content != null) {
			content.setVisibility(expanded ? VISIBLE : GONE);
		}
	}

	public void open() {
		expanded = true;
		if (content != null) {
			content.setVisibility(VISIBLE);
		}
	}

	public void close() {
		expanded = false;
		if (content != null) {
			content.setVisibility(GONE);
		}
	}


	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
	}
}
