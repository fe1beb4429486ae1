/*
 * Checks the last-date query, which reports a room's newest message time. The class registers
 * GetLastMessageTimestampInChatIQProvider for query elements in the com.soldavia.chat.last-date
 * namespace, so replies parse into GetLastMessageTimestampInChatIQ. The test joins a room, posts a
 * message with a known timestamp, sends the query, and expects that timestamp back as a string
 * with the connection still open.
 */
package com.soldavia.chat.model.smack.packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * The last message time of a room, read from the server's last-date reply, whose timestamp stands
 * on the query's start tag.
 */
public class LastMessageDateTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
        // ProviderManager is global and keyed by element name and namespace. Without this entry
        // the reply would not be parsed into the query's type, and the cast in the test would
        // fail.
        ProviderManager.getInstance().addIQProvider("query", "com.soldavia.chat.last-date",
                new GetLastMessageTimestampInChatIQProvider());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void lastDateReplyGivesTheRoomsNewestMessageTime() throws Exception {
        XMPPConnection connection = StandIn.registerAndLogin(server, "lastdateowner");
        String room = "a1b2c3d4e5f6a7b8c9d0e1f2a3b4c5d6@" + ApplicationConstants.serverAddress();

        // An available presence sent to the room address with the MUC extension is the join
        // request.
        Presence join = new Presence(Presence.Type.available);
        join.setTo(room);
        join.addExtension(new MUCInitialPresence());
        // Matches only presences coming from the room, and is created before the join is sent.
        PacketCollector joined = connection.createPacketCollector(
                new AndFilter(new FromMatchesFilter(room), new PacketTypeFilter(Presence.class)));
        connection.sendPacket(join);
        // Waits up to Smack's reply timeout. cancel then removes the collector so it stops queuing
        // packets.
        assertNotNull("the room did not answer the join", joined.nextResult(SmackConfiguration.getPacketReplyTimeout()));
        joined.cancel();

        Message message = new Message(room, Message.Type.groupchat);
        message.setBody("hello");
        // The reply must echo this value: 1234567890123 sent is expected back as the string
        // "1234567890123".
        message.setTimestamp(1234567890123L);
        connection.sendPacket(message);

        // The reply is cast to the query's own type, which works only because of the provider
        // registered in startServer.
        GetLastMessageTimestampInChatIQ reply = (GetLastMessageTimestampInChatIQ)
                XMPPHelper.collectPackets(connection, new GetLastMessageTimestampInChatIQ(room), null);
        assertNotNull("no last-date reply", reply);
        assertEquals("1234567890123", reply.getTimestamp());
        // Checks that parsing the reply did not drop the connection.
        assertTrue("the reply closed the connection", connection.isConnected());
        connection.disconnect();
    }
}
