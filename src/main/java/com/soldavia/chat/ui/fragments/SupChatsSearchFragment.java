/*
 * Builds the screen once the view exists: the action bar gets a title handle, the list shows
 * whatever the host activity already holds, and the fragment asks the host to search when a
 * category argument is given. Search results come back as a notification, not as a return value,
 * and the fragment then rebuilds its adapter from the host's current items. The typed text lives
 * in the EditText and is applied to each new adapter, so replacing the data keeps the user's
 * filter. Registration with NotificationCenter in onViewCreated is paired with unregistration in
 * onDestroyView.
 */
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
import com.soldavia.chat.ui.holders.ActionBarHandleTitleExtended;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the sup chats of one category (EXTRA_SEARCH_TYPE_ROOM) through the host activity and
 * lists them, best rated first, narrowed by the name typed above the list.
 */
public class SupChatsSearchFragment extends BaseFragment<MultipurposeActivity> implements NotificationListener {

    /**
     * Key of the fragment argument that holds the category to search. Without it, onViewCreated
     * only shows the host's current items and starts no search.
     */
    public static final String EXTRA_SEARCH_TYPE_ROOM = CommonUtils.makeIntentExtraName(SupChatsSearchFragment.class, "room_type");

    private ActionBarHandleTitleExtended<MultipurposeActivity> handleTitleExtended;
    private ListView listView;
    private EditText searchText;
    /**
     * Replaced on each showItems call, and null before the first call and after onDestroyView, so
     * callers check it first.
     */
    private AdapterSupChatsList adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_sup_chats_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getHostActivity().getActionBarHolder().setHomeAsUp(true, true);
        handleTitleExtended = new ActionBarHandleTitleExtended<MultipurposeActivity>();
        getHostActivity().getActionBarHolder().attachHandle(handleTitleExtended);
        handleTitleExtended.setSubtitle(null);
        handleTitleExtended.setTitle(R.string.title_search_friends);

        listView = (ListView) view.findViewById(R.id.lv_search_supchats);
        listView.setEmptyView(view.findViewById(R.id.empty));
        searchText = (EditText) view.findViewById(R.id.et_search_supchats);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the first showItems has no adapter to go to. showItems applies
                // it later.
                if (adapter != null)
                    adapter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs before listening and searching, so items from an earlier search appear at once. A
        // notification that arrives after registration replaces them.
        showItems(getHostActivity().getSearchSupChatItems());
        NotificationCenter.registerListener(this, new FacilityMessageFilter(-65536, 2621441));
        String roomType = getArgument(EXTRA_SEARCH_TYPE_ROOM);
        if (roomType != null)
            getHostActivity().searchSupChatByCategory(roomType);
    }

    @Override
    public void onDestroyView() {
        // Unregistering comes first, and the fields are then nulled, so any later call to
        // handleNotificationMessage finds listView null and does nothing.
        NotificationCenter.unregisterListener(this);
        listView = null;
        searchText = null;
        adapter = null;
        super.onDestroyView();
    }

    /**
     * Copies the list, so the adapter works on its own items and not on the host's; null becomes
     * an empty list. The new adapter gets the text already in the field, so a filter the user
     * typed survives a refresh.
     */
    final void showItems(List<SearchSupChatItem> items) {
        adapter = new AdapterSupChatsList(getHostActivity(),
                items != null ? new ArrayList<SearchSupChatItem>(items) : new ArrayList<SearchSupChatItem>());
        listView.setAdapter(adapter);
        if (searchText.length() > 0)
            adapter.filter(searchText.getText());
    }

    /**
     * Messages of any other type are ignored. The host activity is checked because the fragment
     * may no longer have one.
     */
    @Override
    public void handleNotificationMessage(int type, int arg1, int arg2, Object obj) {
        // The host's search ended and its results were replaced.
        if (type == 2621441 && listView != null && getHostActivity() != null)
            showItems(getHostActivity().getSearchSupChatItems());
    }
}
