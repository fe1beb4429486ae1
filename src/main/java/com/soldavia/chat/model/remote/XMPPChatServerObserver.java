/*
 * Callback contract for a chat server connection. Implementers hear about the connection opening,
 * closing and being restored, reconnection attempts, server errors, roster presence and entry
 * changes, and each packet going in or out.
 */
package com.soldavia.chat.model.remote;

import java.util.Collection;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Listen for server events by implementing this interface.
 */
public interface XMPPChatServerObserver {
    public static final int ROSTER_ENTRIES_ADDED = 1;
    public static final int ROSTER_ENTRIES_UPDATED = 2;
    public static final int ROSTER_ENTRIES_REMOVED = 3;

    void connectionOpened(Connection xmppConnection, Exception error);

    void connectionClosed(Exception error);

    void connectionRestored(Exception error);

    void reconnection(int attempt);

    void onServerError(String notification, Exception error);

    void rosterPresenceChanged(Presence presence);

    /**
     * operation carries one of the three ROSTER_ENTRIES_ codes declared above.
     */
    void rosterEntriesChanged(int operation, Collection<String> addresses);

    void packetIncoming(Packet packet);

    void packetOutgoing(Packet packet);
}
