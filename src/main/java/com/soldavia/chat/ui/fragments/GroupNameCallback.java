/*
 * Second step of the group rename started by RoomTypeGroupDialog: it receives the server's answer
 * to the name update sent by GroupTypeCallback. On a RESULT reply it shows a toast and records
 * typeCallback.newTag as the room name in ChatRoomDataSource. anyway() hides the presenter's
 * progress dialog.
 */
package com.soldavia.chat.ui.fragments;

import android.widget.Toast;

import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.model.Callback;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;

class GroupNameCallback implements Callback<IQ, XMPPException> {
    final GroupTypeCallback typeCallback;

    GroupNameCallback(GroupTypeCallback typeCallback) {
        this.typeCallback = typeCallback;
    }

    @Override
    public void onComplete(IQ iq) {
        if (iq != null && IQ.Type.RESULT.equals(iq.getType())) {
            typeCallback.dialog.menuListener.fragment.presenter.showToast("test name changed", Toast.LENGTH_SHORT);
            ChatRoomDataSource.getInstance().onRoomNameUpdated(typeCallback.dialog.roomJid, typeCallback.newTag);
        }
    }

    @Override
    public void onError(XMPPException exception) {

    }

    @Override
    public void anyway() {
        typeCallback.dialog.menuListener.fragment.presenter.hideProgressDialog();
    }
}
