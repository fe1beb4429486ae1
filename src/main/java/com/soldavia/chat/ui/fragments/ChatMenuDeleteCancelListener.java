/*
 * Negative-button handler of the delete-history confirmation built by ChatMenuListener. It only
 * dismisses the dialog, so no history is touched.
 */
package com.soldavia.chat.ui.fragments;

import android.content.DialogInterface;

class ChatMenuDeleteCancelListener implements DialogInterface.OnClickListener {
    final ChatMenuListener menuListener;

    ChatMenuDeleteCancelListener(ChatMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
