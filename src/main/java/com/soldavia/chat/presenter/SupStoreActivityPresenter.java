/*
 * Ties SupStoreActivity to the shared activity presenter behaviour without adding any logic of its
 * own.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.SupStoreActivity;

public class SupStoreActivityPresenter extends SoldaviaActivityPresenter<SupStoreActivity> {
    public SupStoreActivityPresenter(SupStoreActivity view) {
        super(view);
    }
}
