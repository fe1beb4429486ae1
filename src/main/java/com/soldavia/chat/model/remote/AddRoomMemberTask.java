/*
 * Asks a multi-user chat room to give one user member affiliation. performImpl builds a MUC admin
 * IQ of type set addressed to the room, adds a single item for that user, and returns the reply
 * that XMPPHelper.collectPackets gathers, cast to IQ.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.MUCAdmin;

final class AddRoomMemberTask  extends XMPPChatServer.LockingExternalCallbackTask<IQ, Exception> {

    final String roomJid;
    final String yourJid;

    AddRoomMemberTask(String requestId, Class executor, Callback callback, String roomJid, String yourJid) {
        super(requestId, executor, callback);
        this.roomJid = roomJid;
        this.yourJid = yourJid;
    }

    @Override
    public IQ performImpl(XMPPConnection connection) {
        MUCAdmin mucAdmin = new MUCAdmin();
        mucAdmin.setTo(roomJid);
        mucAdmin.setType(IQ.Type.SET);
        // The item sets the affiliation "member" and passes a null role. The user is named by JID
        // through setJid, not by a room nickname.
        MUCAdmin.Item item = new MUCAdmin.Item("member", null);
        item.setJid(yourJid);
        mucAdmin.addItem(item);
        return (IQ) XMPPHelper.collectPackets(connection, mucAdmin, null);
    }
}
