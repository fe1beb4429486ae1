/*
 * Resends the user's own messages that are still in delivery state 1 or 2, oldest first, and then
 * sends an offline_messages presence. A shared application flag records the sync. It is set at the
 * start of perform, before any sending, and cleared when the task runs without a connection.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.constants.ApplicationConstants;
import com.database.Dao;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.items.ChatMessage;

import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

final class SyncMessagesTask extends XMPPChatServerBase.ServerTask {

    SyncMessagesTask(String requestId) {
        super(requestId);
    }

    @Override
    public void perform(XMPPConnection connection) {
        SoldaviaApplication.setIsMyMessagesSynced(true);
        // The query selects messages sent by the connected user in state 1 or 2, excludes two
        // exact receiver values, and sorts by timestamp ascending so resent messages keep their
        // original order.
        Collection<ChatMessage> cursor = Dao.getDao(ChatMessage.class).query(
                "(deliveryState=? OR deliveryState=?) AND sender=? AND receiver!=? AND receiver!=?",
                new String[]{
                        Integer.toString(1),
                        Integer.toString(2),
                        connection.getUser(),
                        "magic@" + ApplicationConstants.secondServerAddress(),
                        "*@supservice/supfriend"
                }, null, null, "timestamp ASC", null);
        if (cursor != null && !cursor.isEmpty()) {
            for (ChatMessage message : cursor) {
                XMPPChatServer.MessageWrapper packet = new XMPPChatServer.MessageWrapper(message.getId());
                // Each packet keeps the message id and carries the stored timestamp converted to
                // local time.
                packet.setTimestamp(XMPPChatServer.convertToLocalTime(message.getTimestamp()));
                // Any receiver containing "supservice" is skipped here, in addition to the two
                // exact values the query excludes. Messages that fail conversion are skipped too.
                if (!message.getReceiver().contains("supservice") && message.convertTo(packet)) {
                    connection.sendPacket(packet);
                }
            }
        }
        // This is sent even when nothing was resent or the query returned null.
        connection.sendPacket(new Presence(Presence.Type.offline_messages));
    }

    @Override
    public void onNotConnected(XMPPConnection connection) {
        SoldaviaApplication.setIsMyMessagesSynced(false);
    }
}
