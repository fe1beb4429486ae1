/*
 * Keeps a fragment's ListView and an optional empty-state view in step with a BaseAdapter. One
 * DataSetObserver is registered on the current adapter and, on every change, shows the list when
 * the adapter has items and the empty view otherwise. The host fragment must forward onViewCreated
 * and onDestroyView. setAdapter only swaps adapters once onViewCreated has found the list, and
 * onDestroyView unregisters the observer and drops the view reference.
 */
package com.soldavia.chat.ui.fragments.extensions;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soldavia.chat.R;
import com.synolin.utilities.extension.Extension;

public class ListFragmentExtension<F extends Fragment> extends Extension<F> {
    BaseAdapter listAdapter;
    protected ListView listView;
    private int emptyViewResId = -1;

    public ListFragmentExtension(F instance) {
        super(instance);
    }

    /**
     * This observer hears adapter notifications, and this class also calls it directly to redo
     * visibility after the adapter, the view or the empty id changes.
     */
    private final DataSetObserver listAdapterObserver = new DataSetObserver() {

        private void enableEmptyView() {
            View emptyView = getEmptyView();
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        private void enableNonEmptyView() {
            View emptyView = getEmptyView();
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            // A null adapter counts as empty, so setAdapter(null) leaves the empty view showing.
            if (listAdapter == null || listAdapter.isEmpty())
                enableEmptyView();
            else
                enableNonEmptyView();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            // Invalidation shows the empty state whatever the adapter holds.
            enableEmptyView();
        }
    };

    public AbsListView getListView() {
        return listView;
    }

    public void setEmptyView(int emptyViewResId) {
        this.emptyViewResId = emptyViewResId;
        // With no list view yet there is nothing to update; the stored id is used on the next
        // refresh.
        if (listView != null)
            listAdapterObserver.onChanged();
    }

    public View getEmptyView() {
        // Looked up afresh from the fragment's root each time, so this is null before the view
        // exists or after it is destroyed.
        return getExtendable().getView() != null ? getExtendable().getView().findViewById(emptyViewResId) : null;
    }

    public void setAdapter(BaseAdapter listAdapter) {
        // Passing the current adapter again does nothing, so the observer is never registered
        // twice on one adapter.
        if (listAdapter != this.listAdapter) {
            if (this.listAdapter != null)
                this.listAdapter.unregisterDataSetObserver(listAdapterObserver);
            if (listView != null) {
                ListView listView = this.listView;
                this.listAdapter = listAdapter;
                listView.setAdapter(listAdapter);
                if (this.listAdapter != null) {
                    this.listAdapter.registerDataSetObserver(listAdapterObserver);
                    // Refresh once at once so visibility matches the contents without waiting for
                    // a notification.
                    listAdapterObserver.onChanged();
                } else
                    listAdapterObserver.onInvalidated();
            }
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.listView);
        // The list starts hidden until an adapter is set.
        listAdapterObserver.onInvalidated();
    }

    public void onDestroyView() {
        listAdapterObserver.onInvalidated();
        // This runs while listView is still set, so the ListView's adapter is cleared and the
        // observer unregistered before the reference is dropped.
        setAdapter(null);
        listView = null;
    }

    public static interface Interface {
        AbsListView getListView();

        void setEmptyView(int emptyViewResId);

        View getEmptyView();

        void setAdapter(BaseAdapter adapter);
    }
}
