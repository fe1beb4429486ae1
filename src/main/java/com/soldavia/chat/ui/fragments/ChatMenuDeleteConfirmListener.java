/*
 * Positive-button handler of ChatMenuListener's delete-history dialog. It reaches the presenter
 * through the menu listener and calls sendSyncDeleteMessage with 0 and the current epoch
 * milliseconds.
 */
package com.soldavia.chat.ui.fragments;

import android.content.DialogInterface;

class ChatMenuDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ChatMenuListener menuListener;

    ChatMenuDeleteConfirmListener(ChatMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        menuListener.fragment.presenter.sendSyncDeleteMessage(0, System.currentTimeMillis());
    }
}
