package com.soldavia.chat.ui.fragments;

import com.soldavia.chat.model.client.items.SearchSupChatItem;

/**
 * The "My ..." page of the sup chat search: only the found sup chats the user owns.
 */
public class FineNavigationSupChatsSearchMyFragment extends FineNavigationSupChatsSearchFragment {

    @Override
    protected boolean select(SearchSupChatItem item) {
        return "owner".equals(item.getRelationship());
    }
}
