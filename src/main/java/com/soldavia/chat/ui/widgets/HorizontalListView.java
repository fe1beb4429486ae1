/*
 * Keeps one child per adapter item, in adapter order, so a child's index is its adapter position.
 * rebuildChildren replaces the children whenever an adapter is set or reports a change, and offers
 * each old child back to the adapter for reuse by index. onMeasure gives each child its natural
 * width, and onLayout places the children side by side and records their total width. Scrolling
 * moves the laid-out children by offsetting them, without laying them out again. scrollOffset is
 * the shared state: onLayout subtracts it from each child's place, and scrollTo keeps it within
 * the content.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that scrolls sideways by dragging. Every item of the adapter gets a
 * view (the lists shown here are short); taps and long presses on an item go to the usual
 * AdapterView listeners.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * How far, in pixels, the content is moved left. 0 shows the first item at the left padding.
     */
    private int scrollOffset;
    /**
     * Sum of the children's measured widths, set by onLayout. scrollTo uses it to find the largest
     * offset.
     */
    private int contentWidth;
    private final GestureDetector gestureDetector;

    /**
     * A change and an invalidation both rebuild every child from the adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes dispatchTouchEvent return true, so the rest of the
                // gesture's events reach this view.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves the items left. For example, offset 50 and a drag of 20 pixels to the left
                // asks for 70.
                scrollTo((int) (scrollOffset + distanceX));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The child index serves as the adapter position because each item has exactly one
                // child, in order.
                int position = positionAt(e.getX(), e.getY());
                if (position != INVALID_POSITION)
                    performItemClick(getChildAt(position), position, adapter.getItemId(position));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e.getX(), e.getY());
                OnItemLongClickListener listener = getOnItemLongClickListener();
                if (position != INVALID_POSITION && listener != null)
                    listener.onItemLongClick(HorizontalListView.this, getChildAt(position), position,
                            adapter.getItemId(position));
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is detached first, so its later changes no longer rebuild this view.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataObserver);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(dataObserver);
        // A new adapter starts scrolled to its first item.
        scrollOffset = 0;
        rebuildChildren();
    }

    @Override
    public View getSelectedView() {
        // There is no selected item; setSelection only scrolls.
        return null;
    }

    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        // The child's left already includes the scroll, so adding scrollOffset and removing the
        // padding gives its place in the content. For example, with padding 10, offset 100 and
        // left 110, the result is 200, and scrolling to 200 puts the child at the left edge, or as
        // near as the largest offset allows.
        if (child != null)
            scrollTo(child.getLeft() + scrollOffset - getPaddingLeft());
    }

    private void rebuildChildren() {
        // Old children are kept so the adapter can reuse the one at the same index as its convert
        // view.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++)
            old[i] = getChildAt(i);
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, i < old.length ? old[i] : null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // A child with no layout parameters gets its content's width and the row's height.
                if (params == null)
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                // Adding in layout avoids one layout request per child; the single requestLayout
                // below covers them all.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width is left unbounded so each item takes its natural width. Height is limited to the
        // room inside the padding unless the parent sets no bound.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // EXACTLY keeps the given height. Otherwise the height is the tallest child plus padding,
        // capped by an AT_MOST size. For example, children 40 and 60 high with 8 padding on each
        // side give 76.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : maxHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST)
            height = Math.min(height, heightSize);
        // Width follows the parent's spec only, never the content.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is placed at its content position minus the current offset.
            child.layout(left - scrollOffset, getPaddingTop(), left - scrollOffset + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        contentWidth = left - getPaddingLeft();
        // Clamps the offset again because the content may have shrunk. For example, offset 600
        // with content now 400 wide in a view 300 wide drops to 100, and the children just laid
        // out move right by the difference of 500.
        scrollTo(scrollOffset);
    }

    /**
     * Keeps the offset between the first item at the left edge and the last at the right edge.
     */
    private void scrollTo(int offset) {
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        int max = Math.max(0, contentWidth - visible);
        // With content 900 wide and 300 visible, the largest offset is 600, so 700 becomes 600 and
        // -20 becomes 0.
        offset = Math.max(0, Math.min(offset, max));
        // delta is positive when scrolling back toward the first item, and it moves every child
        // right by that much.
        int delta = scrollOffset - offset;
        if (delta != 0) {
            scrollOffset = offset;
            for (int i = 0; i < getChildCount(); i++)
                getChildAt(i).offsetLeftAndRight(delta);
            invalidate();
        }
    }

    private int positionAt(float x, float y) {
        Rect frame = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hit rects are in this view's coordinates and already include the scroll, so they
            // match the event's x and y.
            child.getHitRect(frame);
            if (frame.contains((int) x, (int) y))
                return i;
        }
        return INVALID_POSITION;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The row sees every touch once, before its items, so a drag scrolls it wherever it starts.
        boolean handled = gestureDetector.onTouchEvent(ev);
        // The event still reaches the children, and it counts as handled if either this view or a
        // child handled it.
        return super.dispatchTouchEvent(ev) | handled;
    }
}
