package com.soldavia.chat.presenter;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.SearchSupChatItemDataSource;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.util.Callback;

import java.util.Collection;

/**
 * First step of the rewrite. It erases every item the query returned before the new results are
 * written.
 */
class FineNavigationSupStoreFragmentPresenter$2 extends Callback<Collection<SearchSupChatItem>, Exception> {
    final FineNavigationSupStoreFragmentPresenter presenter;
    final Collection newResults;

    FineNavigationSupStoreFragmentPresenter$2(FineNavigationSupStoreFragmentPresenter presenter, Collection newResults) {
        super();
        this.presenter = presenter;
        this.newResults = newResults;
    }

    @Override
    public void onComplete(Collection<SearchSupChatItem> result) {
        SearchSupChatItemDataSource.getInstance().eraseItems(result, new FineNavigationSupStoreFragmentPresenter$2$1(this));
    }

    @Override
    public void onError(Exception e) {
        // A failed query resets the refresh time to 0L, and nothing is erased.
        SoldaviaApplication.setSupStoreLastTimeRefresh(0L);
    }
}
