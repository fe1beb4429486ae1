package com.soldavia.chat.jobs;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.dialogs.MessageOptionsOnLongPressDialog;
import com.soldavia.chat.ui.fragments.ChatMessagingFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The chat screen's jobs: two accounts on the stand-in server, the app's user logged in as alice. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private static int users;
    private StandInServer server;
    private XMPPConnection bob;

    @Before
    public void logIn() throws Exception {
        server = StandIn.startForApp();
        // new users per test: a previous test's app connection must not take this test's session
        String alice = "alice" + (++users);
        StandIn.registerAndLogin(server, alice).disconnect();
        StandIn.logInApp(alice);
        bob = StandIn.registerAndLogin(server, "bob");
    }

    @After
    public void tearDown() throws Exception {
        bob.disconnect();
        // The app's session ends before its server: its connection does not reconnect into the next test's server.
        SessionManager.logout(RuntimeEnvironment.getApplication());
        waitFor(() -> !XMPPChatServer.isConnectionUsable());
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
        // Blank input is not sent: nothing shows, and the first message bob gets is the next one typed.
        ((EditText) activity.findViewById(R.id.message)).setText("   ");
        activity.findViewById(R.id.ibSendMessage).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.warning_message_must_have_contents), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.message)).setText("hello bob");
        activity.findViewById(R.id.ibSendMessage).performClick();
        Message got = waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && m.getType() != Message.Type.typing ? m : null;
        });
        assertEquals("hello bob", got.getBody());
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

    @Test
    public void olderHistoryPagesInOnScroll() throws Exception {
        XMPPConnection dave = StandIn.registerAndLogin(server, "dave");
        String roomJid = dialogWith(dave);
        // 25 messages of dave's reach alice and the server's history; alice's copies go, as on a new device.
        long start = System.currentTimeMillis() - 100000;
        for (int i = 0; i < 25; i++) {
            Message m = new Message(roomJid, Message.Type.groupchat);
            m.setBody("old " + i);
            m.setTimestamp(start + i * 1000);
            dave.sendPacket(m);
        }
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(roomJid).getChatRoomMessages().size() == 25);
        ChatRoomDataSource.getInstance().clearChatRoomHistory(roomJid, ProfileDataSource.getInstance().getCachedProfile().getFullJid());

        // Opened, the chat asks for the room's last message time, then for the newest page of history.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.makeStartIntent(RuntimeEnvironment.getApplication(), roomJid)).setup();
        ListView list = chat.get().findViewById(R.id.messagesList);
        // The history comes as sent from it (marked delivered). Once the newest page shows, the list at its top has the
        // scroll listener ask for the page before the oldest shown.
        waitFor(() -> texts(list).stream().filter(t -> t.startsWith("old ")).count() >= ChatRoomDataSource.MESSAGES_PACK_SIZE);
        list.setSelection(0);
        waitFor(() -> texts(list).stream().filter(t -> t.startsWith("old ")).count() == 25);
        assertEquals(ChatMessage.DELIVERY_STATE_READ, ChatRoomDataSource.getInstance().getCachedItem(roomJid)
                .getChatRoomMessages().get(0).getDeliveryState());
        chat.pause().stop().destroy();
        dave.disconnect();
    }

    @Test
    public void deletedMessageAndHistoryLeaveBothSides() throws Exception {
        XMPPConnection erin = StandIn.registerAndLogin(server, "erin");
        String roomJid = dialogWith(erin);
        PacketCollector inbox = erin.createPacketCollector(new PacketTypeFilter(Message.class));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.makeStartIntent(RuntimeEnvironment.getApplication(), roomJid)).setup();
        ChatActivity activity = chat.get();
        ListView list = activity.findViewById(R.id.messagesList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (String text : new String[] {"first", "second"}) {
            ((EditText) activity.findViewById(R.id.message)).setText(text);
            activity.findViewById(R.id.ibSendMessage).performClick();
        }
        Message first = waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && "first".equals(m.getBody()) ? m : null;
        });
        Message fromErin = new Message(roomJid, Message.Type.groupchat);
        fromErin.setBody("from erin");
        fromErin.setTimestamp(System.currentTimeMillis());
        erin.sendPacket(fromErin);
        waitFor(() -> texts(list).containsAll(Arrays.asList("first", "second", "from erin")));

        // A long press on "first" offers its options; Delete takes it from alice's list and tells the room (erin).
        list.getAdapter().getView(position(list, "first"), null, list).findViewById(R.id.group_content_part).performLongClick();
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MessageOptionsOnLongPressDialog).findFirst().get()
                .findViewById(android.R.id.button3).performClick();
        Message deleted = waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && m.getType() == Message.Type.deleted ? m : null;
        });
        assertEquals(first.getTimestamp(), deleted.getTimestamp());
        waitFor(() -> !texts(list).contains("first"));
        assertEquals(Arrays.asList("second", "from erin"), texts(list).subList(0, 2));
        // Erin deletes hers as her app does (a "deleted" message of its timestamp): it leaves alice's list.
        Message erinDeletes = new Message(roomJid, Message.Type.deleted);
        erinDeletes.setTimestamp(fromErin.getTimestamp());
        erin.sendPacket(erinDeletes);
        waitFor(() -> !texts(list).contains("from erin"));

        // The room menu's delete clears alice's history and sends erin a sync delete of all before now.
        Object menu = listenerOf(activity, "ChatMenuListener");
        click(menu, R.id.chatDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Message sync = waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && m.toXML().contains("toTimestamp") ? m : null;
        });
        waitFor(() -> !texts(list).contains("second") && !texts(list).contains("from erin"));
        assertTrue(ChatRoomDataSource.getInstance().getCachedItem(roomJid).getChatRoomMessages().stream()
                .noneMatch(m -> "second".equals(m.getText()) || "from erin".equals(m.getText())));
        assertEquals(roomJid, sync.getTo());
        chat.pause().stop().destroy();
        erin.disconnect();
    }

    @Test
    public void renamedRoomReachesTheOtherMember() throws Exception {
        String groupJid = roomWith(UUID.randomUUID().toString().replace("-", ""), bob);
        PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.makeStartIntent(RuntimeEnvironment.getApplication(), groupJid)).setup();
        ChatActivity activity = chat.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The action bar's menu button shows the room menu (ActionButtonClickListener); its picks are made
        // below through the listener the menu is given. "Rename group": the name dialog, then the room's
        // type and name go to the room.
        activity.findViewById(R.id.menuChatAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object menu = listenerOf(activity, "ChatMenuListener");
        click(menu, R.id.chatChangeGroupName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.roomname)).setText("Team");
        dialog.findViewById(android.R.id.button1).performClick();
        waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && groupJid.equals(m.getTo()) && m.toXML().contains("name=\"Team\"");
        });

        // Menu "members": the members screen lists alice and bob.
        click(menu, R.id.chatMembers);
        ActivityController<MultipurposeActivity> members = Robolectric.buildActivity(MultipurposeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ListView memberList = members.get().findViewById(R.id.listView);
        waitFor(() -> memberList.getAdapter().getCount() == 2);
        members.pause().stop().destroy();
        chat.pause().stop().destroy();
    }

    /** Alice's dialog with the given account, written as StartChatFragmentPresenter.createChatRoom does. */
    private String dialogWith(XMPPConnection other) throws Exception {
        return roomWith(ChatRoom.generateDialogName(ProfileDataSource.getInstance().getCachedProfile().getShortJid(),
                StringUtils.parseBareAddress(other.getUser())), other);
    }

    /** Writes a room of alice's with the other account as its member, as StartChatFragmentPresenter.createChatRoom does. */
    private String roomWith(String name, XMPPConnection other) throws Exception {
        String jid = name + "@" + ApplicationConstants.secondServerAddress();
        ChatRoom room = new ChatRoom();
        room.setRoomJid(jid);
        room.getChatRoomMembers().add(new ChatRoomMember(jid, StringUtils.parseBareAddress(other.getUser())));
        ChatRoomDataSource.getInstance().writeItems(Arrays.asList(room), null);
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(jid) != null);
        // The other joins once alice's app has made him a member.
        waitFor(() -> {
            Presence join = new Presence(Presence.Type.available);
            join.setTo(jid);
            PacketCollector reply = other.createPacketCollector(new PacketIDFilter(join.getPacketID()));
            other.sendPacket(join);
            Packet error = reply.nextResult(300);
            reply.cancel();
            return error == null;
        });
        return jid;
    }

    /** The list position of the message with the given text. */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = ((ListRow<?>) list.getAdapter().getItem(i)).getData();
            if (item instanceof ChatMessage && text.equals(((ChatMessage) item).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of the messages the list shows, newest first as the adapter holds them. */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = ((ListRow<?>) list.getAdapter().getItem(i)).getData();
            if (item instanceof ChatMessage) {
                texts.add(((ChatMessage) item).getText());
            }
        }
        return texts;
    }

    /** The chat fragment's popup menu listener (package-private in ui.fragments), as the menu action sets it. */
    private static Object listenerOf(ChatActivity activity, String name) throws Exception {
        Object fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatMessagingFragment).findFirst().get();
        java.lang.reflect.Constructor<?> c = Class.forName("com.soldavia.chat.ui.fragments." + name)
                .getDeclaredConstructor(ChatMessagingFragment.class);
        c.setAccessible(true);
        return c.newInstance(fragment);
    }

    /** Picks the menu item of the given id, as the popup menu does with its listener. */
    private static void click(Object menuListener, int itemId) throws Exception {
        java.lang.reflect.Method onClick = menuListener.getClass().getMethod("onMenuItemClick", android.view.MenuItem.class);
        onClick.setAccessible(true);
        onClick.invoke(menuListener, new RoboMenuItem(itemId));
    }
}
