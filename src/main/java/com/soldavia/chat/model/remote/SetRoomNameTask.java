/*
 * Renames a room by sending a groupchat message to the room JID with a custom extension named
 * "name" that holds the new value. The reply that XMPPHelper.collectPackets gathers is cast to IQ
 * and returned.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

final class SetRoomNameTask extends XMPPChatServer.ExternalCallbackTask<IQ, XMPPException> {

    final String roomJid;
    final String name;

    SetRoomNameTask(String requestId, Class executor, Callback callback, String roomJid, String name) {
        super(requestId, executor, callback);
        this.roomJid = roomJid;
        this.name = name;
    }

    @Override
    public IQ performImpl(XMPPConnection connection) {
        // The change travels as a groupchat message to the room, not as an IQ, so it is routed
        // like any other room message.
        Message message = new Message(roomJid, Message.Type.groupchat);
        message.addExtension(new MessageExtension("name", name));
        return (IQ) XMPPHelper.collectPackets(connection, message, null);
    }

}
