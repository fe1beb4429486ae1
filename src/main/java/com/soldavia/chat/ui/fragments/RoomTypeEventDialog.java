/*
 * Rename dialog for the event option of the chat menu. On confirm, a null or empty name only shows
 * a hint toast. Otherwise it shows the progress dialog and asks the server to set the room type to
 * SUP_EVENT. The typed name goes to EventTypeCallback, which updates the name once the type change
 * succeeds.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Context;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.dialogs.SetRoomNameSupChatsDialog;

class RoomTypeEventDialog extends SetRoomNameSupChatsDialog {
    final ChatMenuListener menuListener;
    final String roomJid;

    RoomTypeEventDialog(ChatMenuListener menuListener, Context context, int titleResource, String roomJid) {
        super(context, titleResource);

        this.menuListener = menuListener;
        this.roomJid = roomJid;
    }

    @Override
    public void onConfirmed(String name) {
        if (name == null || name.isEmpty()) {
            menuListener.fragment.presenter.showToast(R.string.msg_confirmed_rename_dialog, Toast.LENGTH_SHORT);
        } else {
            menuListener.fragment.presenter.showProgressDialog();
            XMPPChatServer.updateRoomType(roomJid, ChatRoom.Types.SUP_EVENT.toString(), new EventTypeCallback(this, name));
        }
    }
}
