/*
 * Every child added becomes a tab: addView gives it the shared click listener, which calls
 * setSelectedTab with the child's id. selectedTabId is the only selection state. setSelectedTab
 * updates the views' selected flags, then tells the listener, reporting the unselected tab before
 * the selected one. Tabs are looked up among direct children only, so their ids must be unique
 * among them.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tabs (TabWidget children). Tabs are known by their view ids: pressing one, or
 * setSelectedTab with its id, selects it and tells the listener which tab was left and which was
 * selected; pressing the selected tab again reports a reselection.
 */
public class TabView extends LinearLayout {

    public static interface OnTabSelectedListener {
        void onTabSelected(int tabId);

        void onTabUnselected(int tabId);

        void onTabReselected(int tabId);
    }

    private OnTabSelectedListener tabSelectedListener;
    /**
     * NO_ID until the first selection.
     */
    private int selectedTabId = View.NO_ID;

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSelectedTab(v.getId());
        }
    };

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(tabClickListener);
        child.setSelected(child.getId() == selectedTabId && selectedTabId != View.NO_ID);
    }

    public void setTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public int getSelectedTabId() {
        return selectedTabId;
    }

    /**
     * An id that no tab has is ignored.
     */
    public void setSelectedTab(int tabId) {
        // NO_ID, or an id with no direct child, returns early with nothing changed.
        View tab = tabId != View.NO_ID ? findTab(tabId) : null;
        if (tab == null)
            return;
        // For the same tab the state stays unchanged and only the reselection is reported.
        if (tabId == selectedTabId) {
            if (tabSelectedListener != null)
                tabSelectedListener.onTabReselected(tabId);
            return;
        }
        int previous = selectedTabId;
        View previousTab = previous != View.NO_ID ? findTab(previous) : null;
        // The previous tab's view may be missing if it was removed, yet the listener still hears
        // that it was unselected.
        if (previousTab != null)
            previousTab.setSelected(false);
        selectedTabId = tabId;
        tab.setSelected(true);
        if (tabSelectedListener != null) {
            // The unselected tab is reported first, so a listener that hides the old page and
            // shows the new one ends with only the new page visible.
            if (previous != View.NO_ID)
                tabSelectedListener.onTabUnselected(previous);
            tabSelectedListener.onTabSelected(tabId);
        }
    }

    private View findTab(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == tabId)
                return child;
        }
        return null;
    }
}
