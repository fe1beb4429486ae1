package com.soldavia.chat.jobs;

import static org.junit.Assert.assertEquals;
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
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Function;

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
import org.robolectric.android.controller.ActivityController;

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
    public void dialogAndGroupMessagesSentAndReceived() throws Exception {
        // The rooms as StartChatFragmentPresenter.createChatRoom makes them: a dialog for one picked contact, a group for two.
        XMPPConnection carol = StandIn.registerAndLogin(server, "carol");
        String host = "@" + ApplicationConstants.serverAddress();
        String dialogJid = ChatRoom.generateDialogName(ProfileDataSource.getInstance().getCachedProfile().getShortJid(),
                "bob" + host) + "@" + ApplicationConstants.secondServerAddress();
        String groupJid = UUID.randomUUID().toString().replace("-", "") + "@" + ApplicationConstants.secondServerAddress();
        ChatRoom dialog = new ChatRoom();
        dialog.setRoomJid(dialogJid);
        dialog.getChatRoomMembers().add(new ChatRoomMember(dialogJid, "bob" + host));
        ChatRoom groupRoom = new ChatRoom();
        groupRoom.setRoomJid(groupJid);
        groupRoom.getChatRoomMembers().add(new ChatRoomMember(groupJid, "bob" + host));
        groupRoom.getChatRoomMembers().add(new ChatRoomMember(groupJid, "carol" + host));
        ChatRoomDataSource.getInstance().writeItems(Arrays.asList(dialog, groupRoom), null);
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItems(dialogJid, groupJid).size() == 2);
        Presence join = new Presence(Presence.Type.available);
        join.setTo(dialogJid);
        bob.sendPacket(join);
        PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));

        ActivityController<ChatActivity> dialogChat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.makeStartIntent(RuntimeEnvironment.getApplication(), dialogJid)).setup();
        ChatActivity activity = dialogChat.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = activity.findViewById(R.id.messagesList);
        Function<String, ChatMessage> shown = text -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = ((ListRow<?>) list.getAdapter().getItem(i)).getData();
                if (item instanceof ChatMessage && text.equals(((ChatMessage) item).getText())) {
                    return (ChatMessage) item;
                }
            }
            return null;
        };
        ((EditText) activity.findViewById(R.id.message)).setText("hello bob");
        activity.findViewById(R.id.ibSendMessage).performClick();
        Message got = waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && "hello bob".equals(m.getBody()) ? m : null;
        });
        assertEquals(dialogJid, got.getTo());
        assertEquals(ChatMessage.DELIVERY_STATE_OUTGOING, shown.apply("hello bob").getDeliveryState());

        // Bob's app acknowledges as XMPPChatServer.getUpdateStateMessage makes it; alice's message shows delivered.
        Message ack = new Message(got.getFrom(), Message.Type.groupchat);
        ack.setPacketID(got.getPacketID());
        ack.setTimestamp(got.getTimestamp());
        ack.addExtension(new MessageExtension("state", ChatMessage.DeliveryState.delivered.name()));
        bob.sendPacket(ack);
        waitFor(() -> shown.apply("hello bob").getDeliveryState() == ChatMessage.DELIVERY_STATE_DELIVERED);

        // Bob's message shows in alice's list, read once shown (MessageReadListener), and its state goes back to bob.
        Message reply = new Message(dialogJid, Message.Type.groupchat);
        reply.setBody("hi alice");
        reply.setTimestamp(System.currentTimeMillis());
        bob.sendPacket(reply);
        assertEquals(ChatMessage.DELIVERY_STATE_READ, waitFor(() -> shown.apply("hi alice")).getDeliveryState());
        assertEquals(reply.getTimestamp(), waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && m.getBody() == null && m.getState() != null ? m : null;
        }).getTimestamp());

        // In the group, a message typed reaches carol, who was made a member when the room was written.
        PacketCollector carolInbox = carol.createPacketCollector(new PacketTypeFilter(Message.class));
        ActivityController<ChatActivity> group = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.makeStartIntent(RuntimeEnvironment.getApplication(), groupJid)).setup();
        ChatActivity groupChat = group.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) groupChat.findViewById(R.id.message)).setText("hello all");
        groupChat.findViewById(R.id.ibSendMessage).performClick();
        waitFor(() -> {
            Message m = (Message) carolInbox.nextResult(200);
            return m != null && "hello all".equals(m.getBody()) && groupJid.equals(m.getTo());
        });
        carol.disconnect();
        // Closed, the screens stop listening to the app's notifications.
        group.pause().stop().destroy();
        dialogChat.pause().stop().destroy();
    }

    /** Waits up to 10 s, idling the main looper, for a result that is neither null nor false. */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
