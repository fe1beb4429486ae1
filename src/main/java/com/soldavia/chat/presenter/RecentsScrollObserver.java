/*
 * Scrolls the view to the recent messages on the next data change after the presenter sets
 * scrollRecents. The flag is cleared first, so each request scrolls only once.
 */
package com.soldavia.chat.presenter;

import android.database.DataSetObserver;

class RecentsScrollObserver extends DataSetObserver {
    final ChatMessagingFragmentPresenter presenter;

    RecentsScrollObserver(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onChanged() {
        if (presenter.scrollRecents) {
            presenter.scrollRecents = false;
            presenter.getView().scrollRecentMessage();
        }
    }
}
