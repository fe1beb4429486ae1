package com.soldavia.chat.model.remote;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Pair;

import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Profile;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.MUCUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The XMPP layer (XMPPChatServer, SessionManager) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XmppJobsTest {
    private StandInServer server;
    /**
     * Each entry holds a notification's code and arg1. Both lists are appended together, so index
     * i here pairs with index i in objects.
     */
    private final List<int[]> events = new ArrayList<>();
    private final List<Object> objects = new ArrayList<>();
    private final NotificationListener listener = new NotificationListener() {
        @Override
        public void handleNotificationMessage(int what, int arg1, int arg2, Object obj) {
            // Clearing the low 16 bits keeps only the upper part of the code. Any notification
            // whose upper bits equal the session manager's facility is recorded, whatever its low
            // bits are, and every other notification is ignored.
            if ((what & ~0xFFFF) == ApplicationConstants.FACILITY_SESSION_MANAGER) {
                events.add(new int[]{what, arg1});
                objects.add(obj);
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandIn.startForApp();
        NotificationCenter.registerListener(listener);
    }

    @After
    public void tearDown() {
        NotificationCenter.unregisterListener(listener);
        // Unregistering first keeps notifications raised while the server shuts down out of the
        // lists.
        server.stop();
    }

    /** A task's outcome: its result, or its error. */
    private static final class Outcome<T> implements com.soldavia.chat.model.Callback<T, Exception> {
        /**
         * Null means the task has not finished yet. The field is volatile so that a value written
         * from the callback's thread is seen by the polling loop in await.
         */
        volatile Object value;

        @Override
        public void onComplete(T result) {
            // A successful Void task passes null, which await would read as still waiting. It is
            // therefore stored as the marker "done", which the tests compare against.
            value = result == null ? "done" : result;
        }

        @Override
        public void onError(Exception error) {
            value = error;
        }

        @Override
        public void anyway() {
        }

        /**
         * Blocks in waitFor until either callback has run, then returns the result, "done" or the
         * Exception, so the caller checks its type or value.
         */
        Object await() throws Exception {
            waitFor(() -> value != null);
            return value;
        }
    }

    @Test
    public void registeredAccountOpensSessionAndWrongPasswordDoesNot() throws Exception {
        Outcome<XMPPChatServer.RegistrationForm> registered = new Outcome<>();
        XMPPChatServer.createAccount(new XMPPChatServer.RegistrationForm("carol", "secret1", "carol@example.com",
                "+15550102030"), registered);
        assertTrue(registered.await() instanceof XMPPChatServer.RegistrationForm);
        Outcome<Void> codeSent = new Outcome<>();
        XMPPChatServer.requestVerificationCode("+15550102030", "carol", codeSent);
        assertEquals("done", codeSent.await());
        Outcome<Void> verified = new Outcome<>();
        XMPPChatServer.verifyAccount("carol", server.lastVerificationCode("carol"), verified);
        assertEquals("done", verified.await());

        // A wrong password is expected to produce the not-opened notification first. The waitFor
        // only ensures that something has arrived before index 0 is checked.
        SessionManager.login(RuntimeEnvironment.getApplication(), "carol", "wrong");
        waitFor(() -> !events.isEmpty());
        assertEquals(SessionManager.NOTIFICATION_SESSION_NOT_OPENED, events.get(0)[0]);
        // The numeric value is asserted as well as the constant, so changing the constant's value
        // fails here.
        assertEquals(655362, events.get(0)[0]);
        assertEquals(ApplicationConstants.ARGS_REASON_SESSION_NOT_OPENED_EXCEPTION, events.get(0)[1]);
        // For a session that did not open, the payload is a Pair whose second element is set.
        assertNotNull(((Pair<?, ?>) objects.get(0)).second);

        // The second login reuses the same lists, so its notification is expected at index 1.
        SessionManager.login(RuntimeEnvironment.getApplication(), "carol", "secret1");
        waitFor(() -> events.size() > 1);
        assertEquals(655361, events.get(1)[0]);
        // The successful login's payload is the logged-in Profile, whose short JID begins with the
        // user name.
        assertTrue(((Profile) objects.get(1)).getShortJid().startsWith("carol@"));
        assertTrue(XMPPChatServer.isConnectionUsable());
    }

    @Test
    public void messageArrivesAsChatMessageAndRoomIsCreatedAndJoined() throws Exception {
        // The first account only needs to exist, so the connection that registered it is dropped.
        // The second account keeps its connection to act as the receiver.
        StandIn.registerAndLogin(server, "alice").disconnect();
        XMPPConnection bob = StandIn.registerAndLogin(server, "bob");
        SessionManager.login(RuntimeEnvironment.getApplication(), "alice", "secret");
        // Waits for both the session notification and a usable connection before anything is sent.
        waitFor(() -> events.size() > 0 && XMPPChatServer.isConnectionUsable());
        assertEquals(SessionManager.NOTIFICATION_SESSION_OPENED, events.get(0)[0]);
        String bobJid = bob.getUser();

        // The collector is created before sending, so the message cannot arrive before something
        // is listening for it.
        PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatMessage sent = new ChatMessage(7L);
        sent.setType(Message.Type.emoticon.name());
        sent.setText("smile");
        sent.setReceiver(bobJid);
        sent.setMoodImage("happy.png");
        sent.setMoodText("happy");
        sent.setSecurityLevel(ChatMessage.SECURITY_LEVEL_MELTING);
        sent.setMelting(30L);
        sent.setTimestamp(1234567890000L);
        XMPPChatServer.sendMessage(sent);
        // Waits up to 10000 ms; a null result means nothing arrived.
        Message packet = (Message) inbox.nextResult(10000);
        assertNotNull("bob got no message", packet);
        // The received packet is converted back with convertFrom, so the assertions below check
        // that each field set above survives sendMessage's encoding.
        ChatMessage got = new ChatMessage().convertFrom(packet);
        assertEquals("emoticon", got.getType());
        assertEquals("smile", got.getText());
        assertEquals("happy.png", got.getMoodImage());
        assertEquals("happy", got.getMoodText());
        assertEquals(ChatMessage.SECURITY_LEVEL_MELTING, got.getSecurityLevel());
        assertEquals(30L, got.getMelting());
        assertEquals(1234567890000L, got.getTimestamp());

        // The room's local part is 32 hex characters, on the second server address.
        String room = "0123456789abcdef0123456789abcdef@" + ApplicationConstants.secondServerAddress();
        // The same status, 201, is expected from joinRoom here for the session's own connection
        // and again below for the receiver's connection.
        assertEquals(201, XMPPChatServer.joinRoom(XMPPChatServer.getInstance().getConnection(), room));
        XMPPChatServer.addParticipants(room, Collections.singletonList(new ChatRoomMember(room, "bob@127.0.0.1")));
        Outcome<Collection<MUCUser.Item>> members = new Outcome<>();
        XMPPChatServer.getChatRoomParticipants(room, members);
        // After one participant is added, the room lists two members.
        assertEquals(2, ((Collection<?>) members.await()).size());
        assertEquals(201, XMPPChatServer.joinRoom(bob, room));
        bob.disconnect();
    }
}
