package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soldavia.chat.R;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.presenter.adapters.AdapterSupChatsList;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of the sup chat search: the sup chats the host activity found for the searched category,
 * best rated first, narrowed by the name typed above the list. It shows the host's results again
 * each time a search ends (notification 2621441).
 */
public class FineNavigationSupChatsSearchFragment
        extends FineNavigationFragment<MultipurposeActivity, ActionBarHandleGeneric<MultipurposeActivity>>
        implements NotificationListener {

    private ListView listView;
    private EditText searchText;
    private AdapterSupChatsList adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_sup_chats_search;
    }

    /**
     * Which of the found sup chats this page lists; this page lists all of them.
     */
    protected boolean select(SearchSupChatItem item) {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.lv_search_supchats);
        listView.setEmptyView(view.findViewById(R.id.empty));
        searchText = (EditText) view.findViewById(R.id.et_search_supchats);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null)
                    adapter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        showItems(getHostActivity().getSearchSupChatItems());
        NotificationCenter.registerListener(this, new FacilityMessageFilter(-65536, 2621441));
    }

    @Override
    public void onDestroyView() {
        NotificationCenter.unregisterListener(this);
        listView = null;
        searchText = null;
        adapter = null;
        super.onDestroyView();
    }

    final void showItems(List<SearchSupChatItem> items) {
        ArrayList<SearchSupChatItem> selected = new ArrayList<SearchSupChatItem>();
        if (items != null)
            for (SearchSupChatItem item : items)
                if (select(item))
                    selected.add(item);
        adapter = new AdapterSupChatsList(getHostActivity(), selected);
        listView.setAdapter(adapter);
        // The name typed so far still applies to the new results.
        if (searchText.length() > 0)
            adapter.filter(searchText.getText());
    }

    @Override
    public void handleNotificationMessage(int type, int arg1, int arg2, Object obj) {
        // A search of the host ended; its results were replaced.
        if (type == 2621441 && listView != null && getHostActivity() != null)
            showItems(getHostActivity().getSearchSupChatItems());
    }
}
