/*
 * Negative button of the find dialog built by ChatMessagingFragment.findMessage. It only dismisses
 * the dialog and leaves the message list as it was.
 */
package com.soldavia.chat.ui.fragments;

import android.content.DialogInterface;

class FindCancelClickListener implements DialogInterface.OnClickListener {
    final ChatMessagingFragment fragment;

    FindCancelClickListener(ChatMessagingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
