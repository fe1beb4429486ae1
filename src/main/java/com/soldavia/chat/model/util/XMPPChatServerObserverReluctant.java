/*
 * Implements the XMPPChatServerObserver callbacks with empty bodies, so a subclass overrides only
 * the connection, packet, roster or error events it needs and ignores the rest.
 */
package com.soldavia.chat.model.util;

import com.soldavia.chat.model.remote.XMPPChatServerObserver;

import java.util.Collection;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class XMPPChatServerObserverReluctant implements XMPPChatServerObserver {

	@Override
	public void connectionOpened(Connection connection, Exception e) {
	}

	@Override
	public void connectionClosed(Exception e) {
	}

	@Override
	public void connectionRestored(Exception e) {
	}

	@Override
	public void reconnection(int seconds) {
	}

	@Override
	public void packetIncoming(Packet packet) {
	}

	@Override
	public void packetOutgoing(Packet packet) {
	}

	@Override
	public void rosterEntriesChanged(int action, Collection<String> addresses) {
	}

	@Override
	public void rosterPresenceChanged(Presence presence) {
	}

	/**
	 * Server errors are dropped silently unless a subclass overrides this.
	 */
	@Override
	public void onServerError(String msg, Exception e) {
	}

}
