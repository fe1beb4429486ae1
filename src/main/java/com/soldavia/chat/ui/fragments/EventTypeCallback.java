/*
 * First step of the event rename: it handles the reply to the room-type update sent by
 * RoomTypeEventDialog. A RESULT reply marks the room locally as SUP_EVENT and only then sends the
 * name update. That update is chained to EventNameCallback, which gets this object so it can reach
 * the dialog and new name. An error shows a toast instead.
 */
package com.soldavia.chat.ui.fragments;

import android.widget.Toast;

import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.remote.XMPPChatServer;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;

class EventTypeCallback implements Callback<IQ, XMPPException> {
    final RoomTypeEventDialog dialog;
    final String newTag;

    EventTypeCallback(RoomTypeEventDialog dialog, String newTag) {
        this.dialog = dialog;
        this.newTag = newTag;
    }

    @Override
    public void onComplete(IQ iq) {
        if (iq != null && iq.getType().equals(IQ.Type.RESULT)) {
            dialog.menuListener.fragment.presenter.showToast("test type changed", Toast.LENGTH_SHORT);
            // The other members get the new type from the server; the renamer's own room takes it from the answer.
            ChatRoomDataSource.getInstance().onRoomTypeUpdated(dialog.roomJid, ChatRoom.Types.SUP_EVENT.toString());
            XMPPChatServer.updateRoomName(dialog.roomJid, newTag, new EventNameCallback(this));
        }
    }

    @Override
    public void onError(XMPPException exception) {
        dialog.menuListener.fragment.presenter.showToast("test bad", Toast.LENGTH_SHORT);
    }

    @Override
    public void anyway() {
        // Both this callback and EventNameCallback hide the progress dialog in anyway().
        dialog.menuListener.fragment.presenter.hideProgressDialog();
    }
}
