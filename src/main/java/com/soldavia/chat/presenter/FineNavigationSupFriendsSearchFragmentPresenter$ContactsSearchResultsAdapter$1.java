package com.soldavia.chat.presenter;

import android.view.View;

import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;

/**
 * Opens the profile of the row's item, using the adapter's context.
 */
class FineNavigationSupFriendsSearchFragmentPresenter$ContactsSearchResultsAdapter$1
        implements View.OnClickListener {
    final FineNavigationSupFriendsSearchFragmentPresenter$ContactsSearchResultsAdapter adapter;
    final SearchResult item;

    FineNavigationSupFriendsSearchFragmentPresenter$ContactsSearchResultsAdapter$1(
            FineNavigationSupFriendsSearchFragmentPresenter$ContactsSearchResultsAdapter adapter, SearchResult item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ProfileInfoActivity.start(this.adapter.getContext(), this.item.getJid());
    }
}
