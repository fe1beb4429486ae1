/*
 * Sends one prebuilt packet on the connection as given, without waiting for a reply. The packet is
 * held from construction until perform runs.
 */
package com.soldavia.chat.model.remote;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

final class SendPacketTask extends XMPPChatServerBase.ServerTask {

    final Packet packet;

    SendPacketTask(String requestId, Packet packet) {
        super(requestId);
        this.packet = packet;
    }

    @Override
    public void perform(XMPPConnection connection) {
        connection.sendPacket(packet);
    }

}
