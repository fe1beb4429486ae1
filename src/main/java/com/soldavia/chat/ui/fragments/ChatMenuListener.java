/*
 * Handles item clicks in the regular chat popup menu that ChatMessagingFragment.showMenuPopupChat
 * builds. Each item reads the current room from the fragment's presenter. Depending on the item,
 * it starts another activity, opens a rename dialog, shows the delete-history confirmation, starts
 * the in-chat search or asks the presenter for the security dialog. The rename dialogs and delete
 * listeners keep a reference back to this listener and reach the fragment and presenter through
 * its fragment field.
 */
package com.soldavia.chat.ui.fragments;

import android.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;

class ChatMenuListener implements PopupMenu.OnMenuItemClickListener {
    final ChatMessagingFragment fragment;

    ChatMenuListener(ChatMessagingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.chatExpandGroupWithFriends:
                MultipurposeActivity.expandGroupWithFriends(fragment.getActivity(), fragment.presenter.getChatRoom().getRoomJid());
                break;
            case R.id.chatChangeGroupName:
                String roomId = fragment.presenter.getChatRoom().getRoomJid();
                // Renaming here also marks the room as a sup group. RoomTypeGroupDialog first
                // updates the room type on the server, and only after that succeeds is the name
                // sent.
                RoomTypeGroupDialog dlg = new RoomTypeGroupDialog(this, fragment.getHostActivity(), R.string.title_rename_group_sup_event, roomId);
                dlg.show();
                break;
            case R.id.chatChangeEventDescription:
                String roomJid = fragment.presenter.getChatRoom().getRoomJid();
                // Same two-step flow as the group rename, but the room type becomes SUP_EVENT and
                // the event callbacks handle the replies.
                RoomTypeEventDialog dlgg = new RoomTypeEventDialog(this, fragment.getHostActivity(), R.string.title_rename_event_sup_event, roomJid);
                dlgg.show();
                break;
            case R.id.chatInfo:
                ProfileInfoActivity.startFromChatActive(fragment.getActivity(), fragment.presenter.getChatRoom().getOpponent());
                break;
            case R.id.chatInfoSup:
                // The profile screen is opened for the room JID with "/suproom" appended, not for
                // the opponent as in the chatInfo case.
                ProfileInfoActivity.startFromChatActive(fragment.getActivity(), fragment.presenter.getChatRoom().getRoomJid() + "/suproom");
                break;
            case R.id.chatMembers:
                MultipurposeActivity.startShowSupChatMembers(fragment.getHostActivity(),
                        fragment.presenter.getChatRoom().getRoomJid(),
                        fragment.presenter.getChatRoom().getDisplayName(),
                        fragment.presenter.getChatRoom().getRoomAva());
                break;
            case R.id.chatDelete:
                // Nothing is deleted here; only the positive button's
                // ChatMenuDeleteConfirmListener sends the delete request.
                new AlertDialog.Builder(fragment.getHostActivity())
                        .setTitle("Are you sure?")
                        .setCancelable(true)
                        .setMessage("Message history will be deleted in this chat room.")
                        .setPositiveButton(R.string.dialog_ok, new ChatMenuDeleteConfirmListener(this))
                        .setNegativeButton(R.string.cancel, new ChatMenuDeleteCancelListener(this))
                        .create().show();
                break;
            case R.id.chatFind: {
                fragment.findMessage();
                break;
            }
            case R.id.chatExportSec:
                fragment.presenter.showSecurityDialog();
                break;

            default:
                break;
        }
        // The click is reported as consumed for every item, including ids that hit the default
        // case.
        return true;
    }
}
