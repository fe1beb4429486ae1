/*
 * Linear layout that shows either all of its children or only the selected one. On the first
 * measure it records each child's visibility, renumbers child ids to their indexes and attaches
 * the child touch listener. Expand restores the recorded visibilities, and collapse hides every
 * child except the selected index. The child listener shares touchesDelay and isExpanded with the
 * layout and picks a child by its id, so ids must stay equal to indexes.
 */
package com.soldavia.chat.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.soldavia.chat.R;

public class ExpandableLinearLayout extends LinearLayout {

    /**
     * Indexed by child position and sized to the child count at the first measure.
     */
    private int[] childrenVisibility;
    private boolean isInitialization = true;

    /**
     * System.nanoTime of the last touch the child listener handled.
     */
    long touchesDelay;

    boolean isExpanded;
    private int selectedID;

    View.OnTouchListener onChildTouchListener = new ExpandableLinearLayoutChildTouchListener(this);
    @SuppressWarnings("FieldCanBeLocal")
    View.OnTouchListener onCatcherTouchListener = new ExpandableLinearLayoutCatcherTouchListener(this);

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableLinearLayout);
        isExpanded = typedArray.getBoolean(0, false);
        selectedID = typedArray.getInteger(1, 0);
        typedArray.recycle();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Applies expand or collapse only on a real change. Collapse reads selectedID, so set it first
     * when choosing a child, as the touch listener does.
     */
    public void setExpanded(boolean expanded) {
        if (this.isExpanded != expanded) {
            if (expanded) expand();
            else collapse();
        }
        isExpanded = expanded;
    }

    public int getSelectedID() {
        return selectedID;
    }

    /**
     * While collapsed, this swaps which child shows: it hides the old selection and restores the
     * new one's recorded visibility. While expanded, only the index changes, and it takes effect
     * on the next collapse. When collapsed it needs childrenVisibility, so it must run after the
     * first measure.
     */
    public void setSelectedID(int id) {
        if (!this.isExpanded) {
            getChildAt(selectedID).setVisibility(View.GONE);
            getChildAt(id).setVisibility(childrenVisibility[id]);
        }
        selectedID = id;
    }

    private void expand() {
        //Устанавливаем нужную видимость ребенку
        int m = getChildCount();
        for (int i = 0; i < m; i++) {
            getChildAt(i).setVisibility(childrenVisibility[i]);
        }
    }

    private void collapse() {
        int m = getChildCount();
        for (int i = 0; i < m; i++) {
            if (i != selectedID) getChildAt(i).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fails fast when the selected index is past the last child; Math.max lets index 0 pass
        // when there are no children, since max(1, 0) = 1.
        if (selectedID >= Math.max(1, this.getChildCount())) throw new IndexOutOfBoundsException();

        if (isInitialization) {
            childrenVisibility = new int[getChildCount()];
            //запоминаем видимость дочерних view, назначаем им ID и слушатель касаний
            int m = getChildCount();
            for (int i = 0; i < m; i++) {
                View view = getChildAt(i);
                childrenVisibility[i] = view.getVisibility();
                // Ids become indexes so the touch listener can pass view.getId() to setSelectedID;
                // any id set in the layout is overwritten.
                view.setId(i);
                view.setOnTouchListener(onChildTouchListener);
            }
            isInitialization = false;
        }
        // Reapplies collapse on every measure, so a child made visible elsewhere is hidden again.
        if (!isExpanded) collapse();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
