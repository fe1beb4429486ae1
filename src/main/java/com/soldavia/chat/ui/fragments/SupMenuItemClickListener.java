/*
 * Handles item clicks in the sup chat popup built by
 * ChatMessagingFragment.showMenuPopupChatWhitSup. The info item opens the opponent's profile. The
 * delete item shows a confirmation whose positive button sends the delete request through
 * SupMenuDeleteConfirmListener.
 */
package com.soldavia.chat.ui.fragments;

import android.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;

class SupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final ChatMessagingFragment fragment;

    SupMenuItemClickListener(ChatMessagingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.chatInfo_supchat:
                ProfileInfoActivity.startFromChatActive(fragment.getActivity(),
                        fragment.presenter.getChatRoom().getOpponent());
                break;
            case R.id.chatDelete_supchat:
                new AlertDialog.Builder(fragment.getHostActivity())
                        .setTitle("Are you sure?")
                        .setCancelable(true)
                        .setMessage("Message history will be deleted in this chat room.")
                        .setPositiveButton(R.string.dialog_ok, new SupMenuDeleteConfirmListener(this))
                        .setNegativeButton(R.string.cancel, new SupMenuDeleteCancelListener(this))
                        .create().show();
                break;
        }

        // Every click is reported as handled, including ids with no case.
        return true;
    }
}
