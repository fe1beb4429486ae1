package com.soldavia.chat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.ui.activities.ChatActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The chat screen's jobs: two accounts on the stand-in server, the app's user logged in as alice. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private StandInServer server;
    private XMPPConnection bob;

    @Before
    public void logIn() throws Exception {
        server = StandIn.startForApp();
        StandIn.registerAndLogin(server, "alice").disconnect();
        SessionManager.login(RuntimeEnvironment.getApplication(), "alice", "secret");
        waitFor(() -> XMPPChatServer.isConnectionUsable() && ProfileDataSource.getInstance().getCachedProfile() != null);
        bob = StandIn.registerAndLogin(server, "bob");
    }

    @After
    public void tearDown() {
        bob.disconnect();
        server.stop();
    }

    @Test
    public void dialogMessageSentAndReceived() throws Exception {
        // The room as StartChatFragmentPresenter.createChatRoom makes it for one picked contact.
        String roomJid = ChatRoom.generateDialogName(ProfileDataSource.getInstance().getCachedProfile().getShortJid(),
                "bob@" + ApplicationConstants.serverAddress()) + "@" + ApplicationConstants.secondServerAddress();
        ChatRoom room = new ChatRoom();
        room.setRoomJid(roomJid);
        room.getChatRoomMembers().add(new ChatRoomMember(roomJid, "bob@" + ApplicationConstants.serverAddress()));
        ChatRoomDataSource.getInstance().writeItems(Collections.singletonList(room), null);
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(roomJid) != null);
        Presence join = new Presence(Presence.Type.available);
        join.setTo(roomJid);
        bob.sendPacket(join);
        PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.makeStartIntent(RuntimeEnvironment.getApplication(), roomJid)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText input = activity.findViewById(R.id.message);
        input.setText("hello bob");
        activity.findViewById(R.id.ibSendMessage).performClick();
        Message got = next(inbox, "hello bob");
        assertEquals(roomJid, got.getTo());
        ListView list = activity.findViewById(R.id.messagesList);
        assertEquals(ChatMessage.DELIVERY_STATE_OUTGOING, shown(list, "hello bob").getDeliveryState());

        // Bob's app acknowledges as XMPPChatServer.getUpdateStateMessage makes it; alice's message shows delivered.
        Message ack = new Message(got.getFrom(), Message.Type.groupchat);
        ack.setPacketID(got.getPacketID());
        ack.setTimestamp(got.getTimestamp());
        ack.addExtension(new MessageExtension("state", ChatMessage.DeliveryState.delivered.name()));
        bob.sendPacket(ack);
        waitFor(() -> shown(list, "hello bob").getDeliveryState() == ChatMessage.DELIVERY_STATE_DELIVERED);

        // Bob's message shows in alice's list and is acknowledged back to bob.
        Message reply = new Message(roomJid, Message.Type.groupchat);
        reply.setBody("hi alice");
        reply.setTimestamp(System.currentTimeMillis());
        bob.sendPacket(reply);
        waitFor(() -> shown(list, "hi alice") != null);
        // Shown on the screen, it is read (MessageReadListener).
        assertEquals(ChatMessage.DELIVERY_STATE_READ, shown(list, "hi alice").getDeliveryState());
        assertEquals(reply.getTimestamp(), next(inbox, null).getTimestamp());
    }

    /** The message shown in the list with this text, or null. */
    private static ChatMessage shown(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = ((ListRow<?>) list.getAdapter().getItem(i)).getData();
            if (item instanceof ChatMessage && text.equals(((ChatMessage) item).getText())) {
                return (ChatMessage) item;
            }
        }
        return null;
    }

    /** The next message with this body (with a state and no body when body is null), waiting up to 10 s. */
    private static Message next(PacketCollector inbox, String body) {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Message m = (Message) inbox.nextResult(400);
            if (m != null && (body == null ? m.getBody() == null && m.getState() != null : body.equals(m.getBody()))) {
                return m;
            }
        }
        throw new AssertionError("no message " + body);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.call());
    }
}
