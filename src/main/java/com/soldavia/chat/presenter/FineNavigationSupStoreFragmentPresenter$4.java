package com.soldavia.chat.presenter;

import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.ui.fragments.FineNavigationSupStoreFragment;

import java.util.Collection;
import java.util.List;

/**
 * Handles the server reply to a refresh notification.
 */
class FineNavigationSupStoreFragmentPresenter$4 extends Callback<Collection<SearchSupChatItem>, Exception> {
    final FineNavigationSupStoreFragmentPresenter presenter;

    FineNavigationSupStoreFragmentPresenter$4(FineNavigationSupStoreFragmentPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public void onComplete(Collection<SearchSupChatItem> result) {
        // Unlike $1, an empty result is applied too, so both the list and the database are
        // emptied.
        if (result != null) {
            String numberOfFound = "Size of result is " + result.size();
            if (this.presenter.getView() != null)
                ((FineNavigationSupStoreFragment) this.presenter.getView()).setAdapterMy((List) result);
            this.presenter.rewriteDBwithNewItems(result);
        }
    }

    @Override
    public void onError(Exception exc) {
    }

    @Override
    public void anyway() {
        this.presenter.hideloading();
    }
}
