package com.soldavia.chat.presenter;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.ui.fragments.FineNavigationSupStoreFragment;

import java.util.Collection;
import java.util.List;

/**
 * Handles the server result of loadFromServer.
 */
class FineNavigationSupStoreFragmentPresenter$1 extends Callback<Collection<SearchSupChatItem>, Exception> {
    final FineNavigationSupStoreFragmentPresenter presenter;

    FineNavigationSupStoreFragmentPresenter$1(FineNavigationSupStoreFragmentPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public void onComplete(Collection<SearchSupChatItem> result) {
        // An empty or null result keeps the current list and database. The database is rewritten
        // even when no view is bound.
        if ((result != null) && (!result.isEmpty())) {
            String numberOfFound = "Size of result is " + result.size();
            if (this.presenter.getView() != null) {
                ((FineNavigationSupStoreFragment) this.presenter.getView()).setAdapterMy((List) result);
            }
            this.presenter.rewriteDBwithNewItems(result);
        }
    }

    @Override
    public void onError(Exception exc) {
        // Resets the refresh time to 0L when the request fails.
        SoldaviaApplication.setSupStoreLastTimeRefresh(0L);
    }

    @Override
    public void anyway() {
        // Ends the loading indicator started in loadFromServer.
        this.presenter.hideloading();
    }
}
