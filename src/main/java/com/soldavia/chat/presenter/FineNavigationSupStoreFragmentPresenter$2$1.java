package com.soldavia.chat.presenter;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.SearchSupChatItemDataSource;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.util.Callback;

import java.util.Collection;

/**
 * Second step of the rewrite. Once the old items are erased, it writes the new server results.
 */
class FineNavigationSupStoreFragmentPresenter$2$1 extends Callback<Collection<SearchSupChatItem>, Exception> {
    final FineNavigationSupStoreFragmentPresenter$2 queryCallback;

    FineNavigationSupStoreFragmentPresenter$2$1(FineNavigationSupStoreFragmentPresenter$2 queryCallback) {
        super();
        this.queryCallback = queryCallback;
    }

    @Override
    public void onComplete(Collection<SearchSupChatItem> result) {
        SearchSupChatItemDataSource.getInstance().writeItems(this.queryCallback.newResults,
                new FineNavigationSupStoreFragmentPresenter$2$1$1(this));
    }

    @Override
    public void onError(Exception e) {
        // A failed erase resets the refresh time to 0L, and nothing is written.
        SoldaviaApplication.setSupStoreLastTimeRefresh(0L);
    }
}
