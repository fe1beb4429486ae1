/*
 * Wires its inflated children together in onFinishInflate: it finds the first TabView in its tree
 * and the two pages by id, then becomes the tab view's listener. Each tab event shows or hides the
 * matching page through pageOf and is then passed on to the listener set with
 * setOnTabSelectedListener. setAdapter and setOnItemClickListener reach adapter views inside the
 * panel by id, so callers need no lookup of their own. Until inflation has finished, or when there
 * is no tab view, getSelectedTabId returns NO_ID.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.holders.MoodsHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;

/**
 * The chat's panel of message features: a TabView with the tabs R.id.tabMoods and
 * R.id.tabStickers over their pages, the moods page (R.id.rlMoods, which holds the MoodsHolder
 * views) and the stickers grid (R.id.mfwStickersSelectionView). Its children come from the layout
 * it is declared in. Selecting a tab shows its page; the moods tab is selected first.
 */
public class MessageFeaturesWidget extends LinearLayout implements TabView.OnTabSelectedListener {

    private TabView tabView;
    private View moodsContent;
    private View stickersContent;
    /**
     * Outer listener that hears each tab event after this widget has handled it.
     */
    private TabView.OnTabSelectedListener onTabSelectedListener;

    public MessageFeaturesWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MessageFeaturesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabView = findTabView(this);
        moodsContent = findViewById(R.id.rlMoods);
        stickersContent = findViewById(R.id.mfwStickersSelectionView);
        // The moods page gets its holder here, so getMoodsContent can hand it out tagged.
        if (moodsContent != null)
            ViewHolderBase.initCreator(moodsContent, MoodsHolder.class).create();
        if (tabView != null) {
            // The stickers page starts hidden. Selecting the moods tab below makes the moods page
            // visible through onTabSelected.
            if (stickersContent != null)
                stickersContent.setVisibility(GONE);
            tabView.setTabSelectedListener(this);
            // Runs before any outer listener can be set, so such a listener never hears this first
            // selection. If the tab view has no tab with this id, the call is ignored.
            tabView.setSelectedTab(R.id.tabMoods);
        }
    }

    /**
     * Searches depth first, in child order, and returns the first TabView found, or null if there
     * is none.
     */
    private static TabView findTabView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TabView)
                return (TabView) child;
            if (child instanceof ViewGroup) {
                TabView found = findTabView((ViewGroup) child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * The moods page, tagged with its MoodsHolder.
     */
    public View getMoodsContent() {
        return moodsContent;
    }

    public int getSelectedTabId() {
        // NO_ID when no tab view was found or no tab has been selected yet.
        return tabView != null ? tabView.getSelectedTabId() : View.NO_ID;
    }

    /**
     * adapterViewId must name an AdapterView inside this widget. The raw cast lets any Adapter
     * through, so its type must suit that view.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setAdapter(int adapterViewId, Adapter adapter) {
        ((AdapterView) findViewById(adapterViewId)).setAdapter(adapter);
    }

    public void setOnItemClickListener(int adapterViewId, AdapterView.OnItemClickListener listener) {
        ((AdapterView<?>) findViewById(adapterViewId)).setOnItemClickListener(listener);
    }

    public void setOnTabSelectedListener(TabView.OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    /**
     * Only the moods and stickers tabs have pages. Other ids give null, and their events are only
     * passed on.
     */
    private View pageOf(int tabId) {
        if (tabId == R.id.tabMoods)
            return moodsContent;
        if (tabId == R.id.tabStickers)
            return stickersContent;
        return null;
    }

    @Override
    public void onTabSelected(int tabId) {
        // TabView reports onTabUnselected for the old tab before this, so the old page is already
        // hidden when the new one shows.
        View page = pageOf(tabId);
        if (page != null)
            page.setVisibility(VISIBLE);
        if (onTabSelectedListener != null)
            onTabSelectedListener.onTabSelected(tabId);
    }

    @Override
    public void onTabUnselected(int tabId) {
        View page = pageOf(tabId);
        if (page != null)
            page.setVisibility(GONE);
        if (onTabSelectedListener != null)
            onTabSelectedListener.onTabUnselected(tabId);
    }

    @Override
    public void onTabReselected(int tabId) {
        // A reselected tab's page is already showing, so only the listener hears of it.
        if (onTabSelectedListener != null)
            onTabSelectedListener.onTabReselected(tabId);
    }
}
