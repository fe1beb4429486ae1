/*
 * Base for managers that send one packet over an XMPP connection and wait for the reply.
 * sendPacketOrThrow collects the IQ whose packet ID matches the sent one, then passes it to the
 * subclass's checkResult to decide success. A null from collectPackets or a failed check both
 * become an XMPPException.
 */
package com.soldavia.chat.model.smack;

import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public abstract class BaseManager<PacketType extends Packet> {
    protected XMPPConnection connection;

    public BaseManager(XMPPConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns true when the reply counts as success; false makes sendPacketOrThrow throw with the
     * reply's error.
     */
    protected abstract boolean checkResult(Packet packet);

    protected void sendPacketOrThrow(PacketType packet) throws XMPPException {
        Packet response = XMPPHelper.collectPackets(connection, packet,
                new AndFilter(new PacketIDFilter(packet.getPacketID()), new PacketTypeFilter(IQ.class)));
        // Null from collectPackets is reported as a server response timeout.
        if (response == null) {
            throw new XMPPException("Server response timeout.");
        }
        if (!checkResult(response)) {
            throw new XMPPException(response.getError());
        }
    }
}
