package com.soldavia.chat.presenter;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.ui.fragments.FineNavigationSupStoreFragment;

import java.util.Collection;
import java.util.List;

class FineNavigationSupStoreFragmentPresenter$3 extends Callback<Collection<SearchSupChatItem>, Exception> {
    final FineNavigationSupStoreFragmentPresenter presenter;

    FineNavigationSupStoreFragmentPresenter$3(FineNavigationSupStoreFragmentPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public void onComplete(Collection<SearchSupChatItem> result) {
        // With a bound view, any non-null result is shown, even an empty one. Only without a view
        // does a null or empty result trigger a server load.
        if ((this.presenter.getView() != null) && (result != null)) {
            ((FineNavigationSupStoreFragment) this.presenter.getView()).setAdapterMy((List) result);
        } else if ((result == null) || (result.isEmpty())) {
            this.presenter.loadFromServer();
        }
    }

    @Override
    public void onError(Exception e) {
        // A database error resets the refresh time but does not fall back to the server.
        SoldaviaApplication.setSupStoreLastTimeRefresh(0L);
    }
}
