/*
 * Stateless static helpers for XMPP: building and splitting JIDs, reading roster groups and
 * addresses, mapping a JID to a hashed storage name, and sending a packet and then waiting for its
 * reply.
 */
package com.soldavia.chat.model.util;

import com.soldavia.chat.constants.ApplicationConstants;
import android.text.TextUtils;

import com.soldavia.chat.util.EncryptionHelper;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public abstract class XMPPHelper {

	public static final int INDEX_SHORT_JID = 0;

	public static final int INDEX_RESOURCE = 1;

	public static Collection<String> extractGroups(RosterEntry entry) {
		Collection<String> groups = null;
		Collection<RosterGroup> rgs = entry.getGroups();
		groups = new ArrayList<String>(rgs.size());
		if (rgs != null) {
			for (RosterGroup rg : rgs) {
				groups.add(rg.getName());
			}
		}
		return groups;
	}

	/**
	 * A null roster gives null, not an empty collection; otherwise one bare user address per
	 * entry.
	 */
	public static Collection<String> extractAddresses(Roster roster) {
		Collection<String> addresses = null;
		if (roster != null) {
			addresses = new ArrayList<String>(roster.getEntryCount());
			for (RosterEntry entry : roster.getEntries()) {
				addresses.add(entry.getUser());
			}
		}
		return addresses;
	}

	/**
	 * An empty resource leaves the bare JID unchanged: ("a@x", "") gives "a@x", while ("a@x",
	 * "phone") gives "a@x/phone".
	 */
	public static String constructFullJid(String shortJid, String resource) {
		final StringBuilder sb = new StringBuilder(shortJid);
		if (!TextUtils.isEmpty(resource)) {
			sb.append('/').append(resource);
		}
		return sb.toString();
	}

	public static String constructFullJid(String username, String serviceName, String resource) {
		return constructFullJid(String.format(Locale.US, "%s@%s", username, serviceName), resource);
	}

	/**
	 * Returns null unless the bind reply is a RESULT carrying a JID.
	 */
	public static String extractJid(Bind bound) {
		String jid = null;
		if (bound.getType() == IQ.Type.RESULT) {
			if (!TextUtils.isEmpty(bound.getJid())) {
				jid = constructFullJid(bound.getJid(), bound.getResource());
			}
		}
		return jid;
	}

	/**
	 * Index INDEX_SHORT_JID holds the bare JID and INDEX_RESOURCE the resource. null gives {"",
	 * ""}, and "a@x/phone" gives {"a@x", "phone"}. split drops trailing empty strings, so "a@x/"
	 * gives one element.
	 */
	public static String[] parseFullJid(String jid) {
		if (jid == null) {
			jid = "";
		}
		return jid.contains("/") ? jid.split("/") : new String[] { jid, "" };
	}

	/**
	 * Whether jid names the holder of fullJid: it is fullJid itself or fullJid's bare part. For
	 * example, "a@x" names "a@x/phone", but "ba@x/phone" it does not.
	 */
	public static boolean isJidOf(String fullJid, String jid) {
		return fullJid.equals(jid) || fullJid.startsWith(jid + "/");
	}

	/**
	 * Cuts at the last "@" plus the second server address, which also drops any resource: with
	 * address "x", "a@x/phone" gives "a". Other domains give null, or the JID itself when
	 * fallbackToNull is false.
	 */
	public static String getUsernameFromJid(String jid, boolean fallbackToNull) {
		if (jid.contains("@" + ApplicationConstants.secondServerAddress())) {
			return jid.substring(0, jid.lastIndexOf("@" + ApplicationConstants.secondServerAddress()));
		} else {
			return fallbackToNull ? null : jid;
		}
	}

	public static String getUsernameFromJid(String jid) {
		return getUsernameFromJid(jid, true);
	}

	/**
	 * A JID on another domain is hashed whole. A missing SHA-1 algorithm is rethrown as Error.
	 */
	public static String getFilenameFromJid(String jid) {
		try {
			return EncryptionHelper.calcHash(getUsernameFromJid(jid, false), "SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new Error(e);
		}
	}

	/**
	 * The collector is created before sending so that a fast reply is not missed, and it is
	 * cancelled in finally even if sending throws. With no filter, the reply is matched by the
	 * request's packet ID. The method returns null if nothing arrives within Smack's reply
	 * timeout, and the cast to T is unchecked.
	 */
	public static <T extends Packet> T collectPackets(XMPPConnection connection, Packet request, PacketFilter filter) {
		T reply = null;
		final PacketCollector collector = connection.createPacketCollector(
				filter == null ? new PacketIDFilter(request.getPacketID()) : filter);
		try {
			connection.sendPacket(request);
			@SuppressWarnings("unchecked")
			T localReply = (T) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			reply = localReply;
		} finally {
			collector.cancel();
		}
		return reply;
	}

	protected XMPPHelper() {
	}

}
