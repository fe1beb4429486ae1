package com.soldavia.chat.components;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.database.Dao;
import com.soldavia.chat.components.providers.SoldaviaWidgetProvider;
import com.soldavia.chat.components.services.SoldaviaWidgetUpdateService;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.MoodGroup;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.remote.XMPPChatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smackx.packet.MUCUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The data sources on the user's database, which the login opens
 * (SoldaviaApplication.initializeComponentsFor registers the six tables).
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {
    /**
     * The room every message built by message() goes to; its first character is swapped below to
     * make a second room.
     */
    private static final String ROOM = "0123456789abcdef0123456789abcdef@conference.127.0.0.1";
    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        server = StandIn.startForApp();
        // A user of its own per test: the open database helpers outlive the test's application.
        String user = "dave" + System.nanoTime();
        // Registers the user over a plain connection and drops it, so that connection is closed
        // before the app logs in as the same user.
        StandIn.registerAndLogin(server, user).disconnect();
        StandIn.logInApp(user);
        // The data sources are process-wide singletons, so items cached for the previous test's
        // user are dropped before this user's are read.
        ChatRoomDataSource.getInstance().clearCache();
        ContactDataSource.getInstance().clearCache();
        MoodGroupsDataSource.getInstance().clearCache();
        SearchSupChatItemDataSource.getInstance().clearCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The text carries the timestamp, so a timestamp of 1024 reads back as "text 1024" and the
     * paging asserts can tell messages apart.
     */
    private static ChatMessage message(String sender, long timestamp, int deliveryState) {
        ChatMessage message = new ChatMessage();
        message.setType("groupchat");
        message.setReceiver(ROOM);
        message.setSender(sender);
        message.setText("text " + timestamp);
        message.setTimestamp(timestamp);
        message.setDeliveryState(deliveryState);
        return message;
    }

    @Test
    public void roomWithMembersAndMessagesIsReadBackAndPagedNewestFirst() throws Exception {
        ChatRoomDataSource rooms = ChatRoomDataSource.getInstance();
        ChatRoom room = new ChatRoom();
        room.setRoomJid(ROOM);
        rooms.createLocalRoom(room);
        // The cached member list is polled rather than read at once after this call.
        rooms.addRoomOrMember(ROOM, participants("erin@127.0.0.1/Smack", "frank@127.0.0.1/Smack"), true);
        waitFor(() -> rooms.getCachedItem(ROOM).getChatRoomMembers().size() == 2);
        List<ChatMessage> messages = new ArrayList<>();
        // Timestamps 1000 to 1024 make 25 messages; shuffling them leaves the newest-first order
        // to the data source.
        for (long t = 1000; t < 1025; t++) {
            messages.add(message("erin@127.0.0.1/Smack", t, 0));
        }
        Collections.shuffle(messages);
        assertEquals(25, rooms.addMessages(ROOM, messages).size());

        // Dropping the cache and querying again reads the room back from the database, not from
        // memory.
        rooms.clearCache();
        rooms.queryItems(null).get();
        ChatRoom read = rooms.getCachedItem(ROOM);
        assertEquals(2, read.getChatRoomMembers().size());
        assertEquals("frank@127.0.0.1", read.getChatRoomMembers().get(1).getShortJid());
        // The reload holds only the first page, 20 of 25 with the newest first, so index 0 is
        // "text 1024".
        assertEquals(20, read.getChatRoomMessages().size());
        assertEquals("text 1024", read.getChatRoomMessages().get(0).getText());
        // Loading the next pack brings in the remaining 5; the call returns false here.
        assertFalse(rooms.loadNextMessages(ROOM, ChatRoomDataSource.MESSAGES_PACK_SIZE));
        List<ChatMessage> all = rooms.getCachedItem(ROOM).getChatRoomMessages();
        assertEquals(25, all.size());
        // Index i holds timestamp 1024 - i, down to 1000 at index 24.
        for (int i = 0; i < all.size(); i++) {
            assertEquals(1024 - i, all.get(i).getTimestamp());
        }
        // An update of a message that the room's memory doesn't hold leaves it out.
        assertFalse(rooms.updateMessage(ROOM, message("erin@127.0.0.1/Smack", 5000, 0), false));

        // A full list that is mostly new keeps the room: those left out go after the newcomers came.
        ChatRoom other = new ChatRoom();
        // Same length as ROOM with the leading 0 replaced by f, a different room on the same
        // conference host.
        other.setRoomJid("f" + ROOM.substring(1));
        rooms.createLocalRoom(other);
        rooms.addRoomOrMember(other.getRoomJid(), participants("erin@127.0.0.1/Smack", "frank@127.0.0.1/Smack"), true);
        waitFor(() -> rooms.getCachedItem(other.getRoomJid()).getChatRoomMembers().size() == 2);
        // The second full list keeps frank, adds gina and leaves erin out; the wait checks that
        // the room is still cached and that gina is second.
        rooms.addRoomOrMember(other.getRoomJid(), participants("frank@127.0.0.1/Smack", "gina@127.0.0.1/Smack"), true);
        waitFor(() -> rooms.getCachedItem(other.getRoomJid()) != null
                && "gina@127.0.0.1".equals(rooms.getCachedItem(other.getRoomJid()).getChatRoomMembers().get(1).getShortJid()));
        // Erin is gone, so the list is frank and gina rather than three members.
        assertEquals(2, rooms.getCachedItem(other.getRoomJid()).getChatRoomMembers().size());
    }

    /**
     * Each jid keeps its /Smack resource; getShortJid reads the members back without it, as the
     * asserts above show.
     */
    private static List<MUCUser.Item> participants(String... jids) {
        List<MUCUser.Item> participants = new ArrayList<>();
        for (String jid : jids) {
            MUCUser.Item item = new MUCUser.Item("member", "participant");
            item.setJid(jid);
            participants.add(item);
        }
        return participants;
    }

    @Test
    public void unreadCountLeavesOutOwnAndReadMessages() throws Exception {
        String me = ProfileDataSource.getInstance().getCachedProfile().getFullJid();
        // Of the four, the read one and the one sent under the user's own full jid are not
        // counted: 4 - 2 = 2.
        ChatRoomDataSource.getInstance().addMessages(ROOM, Arrays.asList(message("erin@127.0.0.1/Smack", 1, 0),
                message("erin@127.0.0.1/Smack", 2, ChatMessage.DELIVERY_STATE_INCOMING),
                message("erin@127.0.0.1/Smack", 3, ChatMessage.DELIVERY_STATE_READ), message(me, 4, 0)));
        Intent intent = new Intent();
        SoldaviaWidgetProvider.addExtraUnreadMessagesCount(intent);
        // The -1 default makes a missing extra fail as -1 rather than pass as zero.
        assertEquals(2, intent.getIntExtra(SoldaviaWidgetUpdateService.EXTRA_MESSAGES_COUNT, -1));
    }

    @Test
    public void contactIsSavedByItsKeyAndUpdated() throws Exception {
        Contact contact = new Contact();
        contact.setShortJid("grace@127.0.0.1");
        contact.setResource("");
        ContactDataSource contacts = ContactDataSource.getInstance();
        // The roster write reports on the main looper, so the test waits while idling it.
        contacts.writeItems(Collections.singletonList(contact), null);
        // The contact is cached under its distinct attribute, the same key updateLastSeen takes.
        waitFor(() -> contacts.getCachedItem(contact.getDistinctAttribute()) != null);
        contacts.updateLastSeen(contact.getDistinctAttribute(), 4242L);
        // Reading the table directly shows one row carrying the new last-seen value, so the update
        // changed the saved contact instead of adding a row.
        List<Contact> rows = Dao.getDao(Contact.class).getAll();
        assertEquals(1, rows.size());
        assertEquals("grace@127.0.0.1", rows.get(0).getShortJid());
        assertEquals(4242L, rows.get(0).getLastSeen());
    }

    @Test
    public void moodsAreSavedAndFoundByGroup() throws Exception {
        List<Object> created = new ArrayList<>();
        XMPPChatServer.createMoods(Arrays.asList(new Mood("1:happy.png", "happy"), new Mood("2:style.png", "style")),
                new com.soldavia.chat.model.Callback<Boolean, Exception>() {
                    @Override
                    public void onComplete(Boolean result) {
                        created.add(result);
                    }

                    @Override
                    public void onError(Exception error) {
                        created.add(error);
                    }

                    @Override
                    public void anyway() {
                    }
                });
        waitFor(() -> !created.isEmpty());
        MoodGroupsDataSource moods = MoodGroupsDataSource.getInstance();
        moods.queryItems(null).get();
        // The test also waits until both moods are rows in the table before reloading the groups.
        waitFor(() -> Dao.getDao(Mood.class).getAll().size() == 2);
        moods.clearCache();
        moods.queryItems(null).get();
        // Groups are cached by number: group 1 holds only happy, group 2 holds the style image,
        // and group 3 is present but empty.
        MoodGroup group1 = moods.getCachedItem(1L);
        assertEquals(1, group1.getItems().size());
        assertEquals("happy", group1.getItems().get(0).getMoodText());
        assertEquals("2:style.png", moods.getCachedItem(2L).getItems().get(0).getMoodImage());
        assertTrue(moods.getCachedItem(3L).getItems().isEmpty());
    }

    @Test
    public void supChatSearchCacheIsWrittenAndErased() throws Exception {
        SearchSupChatItemDataSource search = SearchSupChatItemDataSource.getInstance();
        SearchSupChatItem kept = new SearchSupChatItem("kept@127.0.0.1", "open", "Kept", null, "3", "5", "d", "open", "none");
        SearchSupChatItem erased = new SearchSupChatItem("gone@127.0.0.1", "demo", "Gone", null, "1", "2", "d", "open", "none");
        // Both calls return futures; get() blocks until each finishes, so no polling is needed
        // here.
        search.writeItems(Arrays.asList(kept, erased), null).get();
        search.eraseItems(Collections.singletonList(erased), null).get();
        assertEquals(1, Dao.getDao(SearchSupChatItem.class).getAll().size());
        search.clearCache();
        search.queryItems(null).get();
        // After the reload, the storage is keyed by the item's jid and holds only the kept one.
        assertEquals(Collections.singleton("kept@127.0.0.1"), search.itemStorage.keySet());
    }
}
