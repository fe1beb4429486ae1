/*
 * Positive button of the sup chat's delete-history dialog. It reaches the presenter through the
 * menu listener and calls sendSyncDeleteMessage with 0 and the current epoch milliseconds.
 */
package com.soldavia.chat.ui.fragments;

import android.content.DialogInterface;

class SupMenuDeleteConfirmListener implements DialogInterface.OnClickListener {
    final SupMenuItemClickListener menuListener;

    SupMenuDeleteConfirmListener(SupMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        menuListener.fragment.presenter.sendSyncDeleteMessage(0, System.currentTimeMillis());
    }
}
