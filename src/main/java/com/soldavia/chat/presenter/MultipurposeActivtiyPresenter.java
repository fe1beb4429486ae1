package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.MultipurposeActivity;

/**
 * Binds SoldaviaActivityPresenter to MultipurposeActivity and adds no behaviour of its own.
 */
public class MultipurposeActivtiyPresenter extends SoldaviaActivityPresenter<MultipurposeActivity> {
    public MultipurposeActivtiyPresenter(MultipurposeActivity view) {
        super(view);
    }
}
