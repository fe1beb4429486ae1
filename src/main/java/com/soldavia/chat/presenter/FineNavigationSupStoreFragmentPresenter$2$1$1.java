package com.soldavia.chat.presenter;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.util.Callback;

import java.util.Collection;

/**
 * Last step of the rewrite. It stamps the refresh time only after the new items are written.
 */
class FineNavigationSupStoreFragmentPresenter$2$1$1 extends Callback<Collection<SearchSupChatItem>, Exception> {
    final FineNavigationSupStoreFragmentPresenter$2$1 eraseCallback;

    FineNavigationSupStoreFragmentPresenter$2$1$1(FineNavigationSupStoreFragmentPresenter$2$1 eraseCallback) {
        super();
        this.eraseCallback = eraseCallback;
    }

    @Override
    public void onComplete(Collection<SearchSupChatItem> result) {
        SoldaviaApplication.setSupStoreLastTimeRefresh(System.currentTimeMillis());
    }

    @Override
    public void onError(Exception e) {
        // A failed write resets the refresh time to 0L.
        SoldaviaApplication.setSupStoreLastTimeRefresh(0L);
    }
}
