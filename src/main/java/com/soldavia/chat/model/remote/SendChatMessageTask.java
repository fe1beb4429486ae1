/*
 * Sends one chat message. The message is first written to the local room store, which is the same
 * step taken when there is no connection. It is then converted into a wrapper packet carrying its
 * id and sent only if the conversion succeeds.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.model.client.items.ChatMessage;

import org.jivesoftware.smack.XMPPConnection;

final class SendChatMessageTask extends XMPPChatServerBase.ServerTask {

    final ChatMessage message;

    SendChatMessageTask(String requestId, ChatMessage message) {
        super(requestId);
        this.message = message;
    }

    @Override
    public void onNotConnected(XMPPConnection connection) {
        ChatRoomDataSource.getInstance().updateMessage(message.getReceiver(), message);
    }

    @Override
    public void perform(XMPPConnection connection) {

        // The store update comes before sending, so the local copy is written even if conversion
        // fails or sendPacket throws.
        onNotConnected(connection);

        XMPPChatServer.MessageWrapper packet = new XMPPChatServer.MessageWrapper(message.getId());

        if (message.convertTo(packet)) {
            connection.sendPacket(packet);
        }

    }
}
