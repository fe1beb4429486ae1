/*
 * Sends a delivery packet for a message, optionally typed as deleted. With or without a
 * connection, the message is first set to delivery state 1 and stored locally. When connected, it
 * is then converted into a wrapper packet and sent if conversion succeeds.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.model.client.items.ChatMessage;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

final class SendMessageDeliveryTask extends XMPPChatServerBase.ServerTask {

    final ChatMessage message;
    final boolean setDeleted;

    SendMessageDeliveryTask(
            String requestId,
            ChatMessage message,
            boolean setDeleted) {
        super(requestId);
        this.message = message;
        this.setDeleted = setDeleted;
    }

    @Override
    public void onNotConnected(XMPPConnection connection) {
        message.setDeliveryState(1);
        ChatRoomDataSource.getInstance().updateMessage(message.getReceiver(), message);
    }

    @Override
    public void perform(XMPPConnection connection) {
        onNotConnected(connection);
        Message packet = new XMPPChatServer.MessageWrapper(message.getId());
        if (message.convertTo(packet)) {
            // The deleted type replaces whatever type convertTo set, so this must come after
            // conversion.
            if (setDeleted) {
                packet.setType(Message.Type.deleted);
            }
            connection.sendPacket(packet);
        }
    }

}
