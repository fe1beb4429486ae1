/*
 * Keeps the in-memory chat rooms, held by room JID in itemStorage, in step with the XMPP server
 * and the local database, and reports changes through dispatchUpdateItem. Server loads are posted
 * to the shared queue thread. Their discovery callbacks compare the server's last-update timestamp
 * with the held one, fetch participants, save rooms and member rows through Dao, and merge members
 * with addRoomOrMember, which can also read the first page of stored messages. The message methods
 * change both the stored rows and the room's in-memory list, then stamp a numbered update event on
 * the room before dispatching it. onWriteItems and onEraseItems run their server work as
 * XMPPChatServer tasks and block on CountGate until the task reports back.
 */
package com.soldavia.chat.components;

import android.text.TextUtils;
import android.util.Pair;

import com.database.Dao;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.content.DatabaseHelper;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.ItemsHelper;
import com.soldavia.chat.model.util.XMPPHelper;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.util.Function;
import com.synolin.utilities.common.ListInserter;
import com.synolin.utilities.common.Ref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * Normally reached through getInstance(), which hands out the object built by
 * ChatRoomDataSourceSingleton. Rooms live in the inherited itemStorage, looked up by room JID
 * throughout.
 */
public class ChatRoomDataSource extends DataSource<String, ChatRoom> {
    static final String TAG = ChatRoomDataSource.class.getSimpleName();

    /**
     * Page size this class passes to loadNextMessages after loading rooms from the database and
     * when a merged room has no messages in memory. It is public and not final, so assigning it
     * changes those reads.
     */
    public static int MESSAGES_PACK_SIZE = 20;

    /**
     * Task id given to both server tasks, the one in onWriteItems and the one in onEraseItems.
     */
    private static final String ON_WRITE_ITEMS_SERVER_TASK_ID = ChatRoomDataSource.class.getName() + "#onWriteItems task";

    /**
     * Selection used by updateDatabaseMessages for both the update and the re-read. Its one
     * placeholder gets the message timestamp as decimal text, so 12345 becomes "12345".
     */
    private static final String UPDATE_WHERE_CLAUSE = "timestamp=?";

    /**
     * Sentinel for the delivery-state parameters. With it, packet conversion keeps whatever state
     * ItemsHelper gave the message, and the packet form of updateMessages copies the stored row's
     * state instead of imposing one.
     */
    public static final int DO_NOT_CHANGE_DELIVERY_STATE = Integer.MIN_VALUE;

    /**
     * Refreshes the members of a room the caller already holds, on the queue thread. A fresh
     * ChatRoom is filled from the server item only to read its timestamp. The passed room itself
     * is what gets saved and merged, so its other fields are not refreshed here. Errors from both
     * server calls are ignored, and nothing reports completion.
     */
    public void loadRoomParticipantsAsync(final ChatRoom room) {

        QueueThreadSingleton.INSTANCE.getHandler().post(new Runnable() {
            @Override
            public void run() {
                XMPPChatServer.getMultiUserChatRoom(room.getRoomJid(), new Callback<DiscoverItems.Item, Exception>() {
                    @Override
                    public void onComplete(DiscoverItems.Item item) {
                        // A null item or one without an entity ID counts as not found and ends the
                        // refresh silently.
                        if (item != null && !TextUtils.isEmpty(item.getEntityID())) {
                            final ChatRoom _room = new ChatRoom();
                            _room.checkoutFrom(item);
                            // Only a strictly newer server timestamp goes on. Server 200 against
                            // held 150 fetches participants; 150 against 150 stops here.
                            if (_room.getLastUpdateEventTimestamp() > room.getLastUpdateEventTimestamp()) {
                                XMPPChatServer.getChatRoomParticipants(room.getDistinctAttribute()
                                        , new Callback<Collection<MUCUser.Item>, Exception>() {
                                            @Override
                                            public void onComplete(Collection<MUCUser.Item> participants) {
                                                // With an empty list the room is left as it was,
                                                // whereas loadRoomAsync erases it in that case. The
                                                // true argument treats the list as complete, so held
                                                // members missing from it leave through onUserLeft.
                                                if (!participants.isEmpty()) {
                                                    Dao.getDao(ChatRoom.class).save(room);
                                                    addRoomOrMember(room, participants, true);
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {

                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        });
    }

    /**
     * Loads one room by JID and answers through callback. It calls onComplete with the room after
     * its members are merged, or onError with the exception, or onError with null when the server
     * lists no participants. When the room is already held, checkoutFrom updates that same object
     * in place, so existing references see the new fields.
     */
    public void loadRoomAsync(final String roomJid, final Callback<ChatRoom, Exception> callback) {
        QueueThreadSingleton.INSTANCE.getHandler().post(new Runnable() {
            @Override
            public void run() {
                XMPPChatServer.getMultiUserChatRoom(roomJid, new Callback<DiscoverItems.Item, Exception>() {
                    @Override
                    public void onComplete(DiscoverItems.Item item) {
                        // A null item or an empty entity ID ends here without calling the
                        // callback.
                        if (item != null && !TextUtils.isEmpty(item.getEntityID())) {
                            final ChatRoom cachedRoom = ChatRoomDataSource.this.itemStorage.get(item.getEntityID());
                            final ChatRoom room = (cachedRoom == null ? new ChatRoom() : cachedRoom);
                            room.checkoutFrom(item);

                            if (cachedRoom != null && room.getLastUpdateEventTimestamp() < cachedRoom.getLastUpdateEventTimestamp()) {
                                return;
                            }

                            XMPPChatServer.getChatRoomParticipants(room.getDistinctAttribute()
                                    , new Callback<Collection<MUCUser.Item>, Exception>() {
                                        @Override
                                        public void onComplete(Collection<MUCUser.Item> participants) {
                                            // No participants means the room is erased locally and
                                            // onError gets null, so callback implementations must
                                            // accept a null exception.
                                            if (!participants.isEmpty()) {
                                                Dao.getDao(ChatRoom.class).save(room);
                                                addRoomOrMember(room, participants, true);
                                                callback.onComplete(room);
                                            } else {
                                                eraseItems(Collections.singletonList(room), null);
                                                callback.onError(null);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            // A failed participant fetch also erases the local
                                            // room before the error is passed on.
                                            eraseItems(Collections.singletonList(room), null);
                                            callback.onError(e);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A discovery failure leaves local rooms untouched.
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /*
    Loads the given rooms from the server (all rooms if targetRooms is null).
    On a full load, cached rooms missing on the server for which isSupChat() holds are removed.
    */
    final void loadChatRoomsAsync(final Collection<String> targetRooms, final Callback<Collection<ChatRoom>, Exception> callback) {
        // The discovery call starts on the queue thread. callback may be null; then results are
        // only saved, merged and dispatched.
        QueueThreadSingleton.INSTANCE.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Filled only on a full load (targetRooms null), with each JID the server listed.
                // After the loop it decides which cached rooms are stale.
                final Set<String> _targetRooms = new HashSet<>();
                XMPPChatServer.getMultiUserChatRooms(targetRooms, new Callback<Collection<DiscoverItems.Item>, Exception>() {
                    @Override
                    public void onComplete(Collection<DiscoverItems.Item> serverItems) {
                        // With a null or empty server list nothing changes, and onComplete of
                        // callback is not reached from here.
                        if (serverItems != null && !serverItems.isEmpty()) {
                            // Holds each room whose participant fetch returned a non-empty list,
                            // mapped to that list. Rooms skipped as current are not added, so
                            // completion saves and merges only rooms whose participants were
                            // fetched. counter is shared by every branch below and compared with
                            // serverItems.size().
                            final HashMap<ChatRoom, Collection<MUCUser.Item>> roomsAndParticipants = new HashMap<>();
                            final AtomicInteger counter = new AtomicInteger(0);
                            for (final DiscoverItems.Item item : serverItems) {
                                final String itemId = item.getEntityID();
                                if (!TextUtils.isEmpty(itemId)) {
                                    if (targetRooms == null) {
                                        _targetRooms.add(itemId);
                                    }
                                    // cachedTimestamp must be read before checkoutFrom: when a
                                    // room is held, targetRoom is that same object and
                                    // checkoutFrom overwrites its timestamp. Example: cached 100
                                    // and server 100 is counted and skipped below, while server
                                    // 120 fetches participants.
                                    final ChatRoom _targetRoom = ChatRoomDataSource.this.itemStorage.get(itemId);
                                    final ChatRoom targetRoom = (_targetRoom == null ? new ChatRoom() : _targetRoom);
                                    final long cachedTimestamp = (_targetRoom == null ? 0 : _targetRoom.getLastUpdateEventTimestamp());
                                    targetRoom.checkoutFrom(item);

                                    // A cached room whose server timestamp is not newer than the
                                    // one cached before checkoutFrom is only counted toward
                                    // completion; participants are fetched for the other rooms.
                                    if (_targetRoom != null
                                            && targetRoom.getLastUpdateEventTimestamp() <= cachedTimestamp) {
                                        // Increments come from this branch and from the
                                        // participants callbacks. Whichever increment reaches
                                        // serverItems.size() saves the collected rooms, merges
                                        // their members and completes the callback, if one is given.
                                        if (counter.incrementAndGet() == serverItems.size()) {
                                            Dao.getDao(ChatRoom.class).saveAll(roomsAndParticipants.keySet(), false);
                                            for (ChatRoom room : roomsAndParticipants.keySet()) {
                                                addRoomOrMember(room, roomsAndParticipants.get(room), true);
                                            }
                                            if (callback != null) callback.onComplete(roomsAndParticipants.keySet());
                                        }
                                        continue;
                                    }

                                    final String TRACK = "call: " + System.currentTimeMillis();
                                    XMPPChatServer.getChatRoomParticipants(targetRoom.getDistinctAttribute()
                                            , new Callback<Collection<MUCUser.Item>, Exception>() {
                                                @Override
                                                public void onComplete(Collection<MUCUser.Item> participants) {
                                                    // An empty list erases the room and keeps it out of
                                                    // the saved set, but counter still advances.
                                                    if (!participants.isEmpty()) {
                                                        roomsAndParticipants.put(targetRoom, participants);
                                                    } else {
                                                        eraseItems(Collections.singletonList(targetRoom), null);
                                                    }
                                                    // This completion block appears three times, once
                                                    // per counting path, so a change to it has to be
                                                    // made in every copy.
                                                    if (counter.incrementAndGet() == serverItems.size()) {
                                                        Dao.getDao(ChatRoom.class).saveAll(roomsAndParticipants.keySet(), false);
                                                        for (ChatRoom room : roomsAndParticipants.keySet()) {
                                                            addRoomOrMember(room, roomsAndParticipants.get(room), true);
                                                        }
                                                        if (callback != null) callback.onComplete(roomsAndParticipants.keySet());
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    // A failed fetch is handled like an empty list: the
                                                    // room is erased and counter advances.
                                                    eraseItems(Collections.singletonList(targetRoom), null);
                                                    if (counter.incrementAndGet() == serverItems.size()) {
                                                        Dao.getDao(ChatRoom.class).saveAll(roomsAndParticipants.keySet(), false);
                                                        for (ChatRoom room : roomsAndParticipants.keySet()) {
                                                            addRoomOrMember(room, roomsAndParticipants.get(room), true);
                                                        }
                                                        if (callback != null) callback.onComplete(roomsAndParticipants.keySet());
                                                    }
                                                }
                                            });
                                }
                            }
                            // Runs in this same callback right after the loop has issued the
                            // participant requests, so it does not wait for their results. A
                            // cached room absent from the server list is removed from itemStorage
                            // only when isSupChat() is true; it is then dispatched with true and
                            // its rows are deleted. Other absent rooms stay.
                            if (targetRooms == null && !_targetRooms.isEmpty()) {
                                for (String roomJid : ChatRoomDataSource.this.itemStorage.keySet()) {
                                    ChatRoom room;
                                    if (_targetRooms.contains(roomJid)) {
                                        continue;
                                    } else if ((room = ChatRoomDataSource.this.itemStorage.get(roomJid)).isSupChat()) {
                                        ChatRoomDataSource.this.dispatchUpdateItem(ChatRoomDataSource.this.itemStorage.remove(roomJid), true);
                                        ChatRoomDataSource.this.deleteChatRoomFromDb(roomJid);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // onError and anyway are forwarded only when a callback was given.
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void anyway() {
                        if (callback != null) {
                            callback.anyway();
                        }
                    }
                });
            }
        });
    }

    /**
     * Dispatches the held room with true, as the stale-room cleanup does, then deletes the room
     * row, its messages and its member rows.
     */
    public void onOwnerDeletedRoom(String roomJid) {
        dispatchUpdateItem(itemStorage.get(roomJid), true);
        deleteChatRoomFromDb(roomJid);
    }

    // User leaved chat room
    public void onUserLeft(String room, String user) {
        final ChatRoom chatRoom = itemStorage.get(room);
        if (chatRoom != null && chatRoom.getConversationType() == 0) {
            return;
        }
        final ChatRoomMember participant = new ChatRoomMember(room, user);
        if (chatRoom != null) {     // if null it's not currently loaded
            chatRoom.getChatRoomMembers().remove(participant);
            if (chatRoom.getChatRoomMembers().size() > 1) {
                chatRoom.setLastUpdateEventAndUpdateTimestamp(
                        new ChatRoom.UpdateEvent<>(6
                                , Collections.singletonList(participant)));
                dispatchUpdateItem(chatRoom, false);
            } else {
                eraseItems(Collections.singletonList(chatRoom), null);
            }
        }
        Dao.getDao(ChatRoomMember.class).delete(participant);
    }

    /**
     * If a room with this JID is already held, the passed object is not put into itemStorage. It
     * only gets event 1 with a fresh timestamp before being saved and dispatched. A new JID is
     * stored as passed, with no event set.
     */
    public void createLocalRoom(ChatRoom chatRoom) {
        if (itemStorage.get(chatRoom.getRoomJid()) != null) {
            chatRoom.setLastUpdateEventAndUpdateTimestamp(new ChatRoom.UpdateEvent<>(1, null));
        } else {
            itemStorage.put(chatRoom.getRoomJid(), chatRoom);
        }
        Dao.getDao(ChatRoom.class).save(chatRoom);
        dispatchUpdateItem(chatRoom, false);
    }

    /**
     * Saves all rooms, then hands them to cacheItems with false; no update events are set.
     */
    public void createLocalRooms(Collection<ChatRoom> chatRooms) {
        Dao.getDao(ChatRoom.class).saveAll(chatRooms, false);
        cacheItems(chatRooms, false);
    }

    /**
     * The avatar, type and name handlers share one pattern: change the held room, stamp event 17,
     * 16 or 3 with the new value and a new timestamp, save, then dispatch. An unheld JID is
     * ignored and nothing is written.
     */
    public void onRoomAvaUpdated(String roomJid, String roomAva) {
        ChatRoom chatRoom = itemStorage.get(roomJid);
        if (chatRoom != null) {
            chatRoom.setRoomAva(roomAva);
            chatRoom.setLastUpdateEventAndUpdateTimestamp(new ChatRoom.UpdateEvent<>(17, roomAva));
            Dao.getDao(ChatRoom.class).save(chatRoom);
            dispatchUpdateItem(chatRoom, false);
        }
    }

    public void onRoomTypeUpdated(String roomJid, String roomType) {
        ChatRoom chatRoom = itemStorage.get(roomJid);
        if (chatRoom != null) {
            chatRoom.setRoomType(roomType);
            chatRoom.setLastUpdateEventAndUpdateTimestamp(new ChatRoom.UpdateEvent<>(16, roomType));
            Dao.getDao(ChatRoom.class).save(chatRoom);
            dispatchUpdateItem(chatRoom, false);
        }
    }

    public void onRoomNameUpdated(String roomJid, String roomName) {
        ChatRoom chatRoom = itemStorage.get(roomJid);
        if (chatRoom != null) {
            chatRoom.setName(roomName);
            chatRoom.setLastUpdateEventAndUpdateTimestamp(new ChatRoom.UpdateEvent<>(3, roomName));
            Dao.getDao(ChatRoom.class).save(chatRoom);
            dispatchUpdateItem(chatRoom, false);
        }
    }

    /**
     * Stored messages for the JID are deleted even when the room is not held. The held room's list
     * is cleared, and it gets event 14 carrying who cleared it, set with setLastUpdateEvent rather
     * than the timestamp-updating variant most handlers use. The room row is not saved.
     */
    public void clearChatRoomHistory(String roomJid, String participantClearedIt) {
        Dao.getDao(ChatMessage.class).deleteWhere("receiver = ?", roomJid);
        final ChatRoom chatRoom = itemStorage.get(roomJid);
        if (chatRoom != null) {
            chatRoom.getChatRoomMessages().clear();
            chatRoom.setLastUpdateEvent(new ChatRoom.UpdateEvent<>(14, participantClearedIt));
            dispatchUpdateItem(chatRoom, false);
        }
    }

    /**
     * Shared by the public JID overload and by addMessages and removeMessages, which call it
     * through getInstance() to return state 1 to 0. It stamps event 13 with the state, saves the
     * room and dispatches it.
     */
    private void onRoomStateUpdated(final ChatRoom chatRoom, int state) {
        chatRoom.setState(state);
        chatRoom.setLastUpdateEventAndUpdateTimestamp(new ChatRoom.UpdateEvent<>(13, state));
        Dao.getDao(ChatRoom.class).save(chatRoom);
        dispatchUpdateItem(chatRoom, false);
    }

    @Deprecated
    public void onRoomStateUpdated(String jid, int state) {
        // Unknown JIDs are ignored.
        ChatRoom chatRoom = itemStorage.get(jid);
        if (chatRoom != null) {
            onRoomStateUpdated(chatRoom, state);
        }
    }

    /**
     * Stores member rows for several rooms at once, each participant converted by checkoutFrom and
     * bound to its room's JID. Unlike the single-room form, it leaves the held rooms, events and
     * dispatch alone. It writes nothing when every list is empty.
     */
    private void addRoomOrMember(final HashMap<ChatRoom, Collection<MUCUser.Item>> roomsAndParticipants) {
        final Collection<ChatRoomMember> collection = new ArrayList<>();
        for (final ChatRoom room : roomsAndParticipants.keySet()) {
            for (final MUCUser.Item participant : roomsAndParticipants.get(room)) {
                final ChatRoomMember chatRoomMember = new ChatRoomMember();
                chatRoomMember.checkoutFrom(participant);
                chatRoomMember.setRoomJid(room.getRoomJid());
                collection.add(chatRoomMember);
            }
        }
        if (!collection.isEmpty()) {
            Dao.getDao(ChatRoomMember.class).saveAll(collection, false);
        }
    }

    /**
     * @param participants   members to add to the chat room
     * @param itIsFullUpdate if true - 100%(full members list) update event otherwise just add members to chat room
     */
    private void addRoomOrMember(final ChatRoom room, final Collection<MUCUser.Item> participants, final boolean itIsFullUpdate) {
        final String roomJid = room.getRoomJid();
        // Members are built from the server items, bound to this room's JID and stored first. The
        // in-memory merge below works on these same objects.
        final Collection<ChatRoomMember> collection = new ArrayList<>();
        for (final MUCUser.Item participant : participants) {
            final ChatRoomMember chatRoomMember = new ChatRoomMember();
            chatRoomMember.checkoutFrom(participant);
            chatRoomMember.setRoomJid(roomJid);
            collection.add(chatRoomMember);
        }
        if (!collection.isEmpty()) {
            Dao.getDao(ChatRoomMember.class).saveAll(collection, false);
        }

        // A null or empty list is replaced by a copy of the new members, and the full-update
        // pruning is skipped.
        if (room.getChatRoomMembers() == null || room.getChatRoomMembers().isEmpty()) {
            room.setChatRoomMembers(new ArrayList<>(collection));
        } else {
            // Otherwise members merge by equals: a known member is replaced in place by the new
            // object, and an unknown one is appended. Example: held [A, B] and new [B2, C], where
            // B2 equals B, gives [A, B2, C]; on a full update A then goes through onUserLeft.
            int index;
            for (ChatRoomMember roomMember : collection) {
                if ((index = room.getChatRoomMembers().indexOf(roomMember)) == -1) {
                    room.getChatRoomMembers().add(roomMember);
                } else {
                    room.getChatRoomMembers().set(index, roomMember);
                }
            }
            // On a full update, members missing from the new list go through onUserLeft, after the
            // new members are in. That also deletes their stored rows, and it erases the whole room
            // once at most one member remains. The loop runs over a copy because onUserLeft removes
            // from the live list.
            if (itIsFullUpdate) {
                // Remove old users if they didn't send new list
                for (final ChatRoomMember oldMember : new ArrayList<>(room.getChatRoomMembers())) {
                    if (!collection.contains(oldMember)) {
                        onUserLeft(roomJid, oldMember.getFullJid());
                    }
                }
            }
        }
        // Event 7 marks a full list and 4 an addition. Either one carries only the members just
        // received, not the merged list.
        room.setLastUpdateEventAndUpdateTimestamp(
                new ChatRoom.UpdateEvent<>(itIsFullUpdate ? 7 : 4
                        , collection));
        dispatchUpdateItem(room, false);

        // A room with no messages in memory gets its first stored page here.
        if (room.getChatRoomMessages().isEmpty()) {
            loadNextMessages(room.getRoomJid(), ChatRoomDataSource.MESSAGES_PACK_SIZE);
        }
    }

    /**
     * Posts to the queue thread, which then submits a data-source task to do the merge. If the
     * room is not held, the passed participants are not used: a server load for that one JID
     * starts instead, with no callback, and fetches its own list.
     */
    public void addRoomOrMember(final String roomJid, final Collection<MUCUser.Item> participants, final boolean itIsFullUpdate) {
        QueueThreadSingleton.INSTANCE.getHandler().post(new Runnable() {
            @Override
            public void run() {
                submitDataSourceTask(new TaskBase<Void>(null) {
                    @Override
                    protected Void getResult() {
                        ChatRoom room = itemStorage.get(roomJid);
                        if (room != null) {
                            addRoomOrMember(room, participants, itIsFullUpdate);
                        } else {
                            loadChatRoomsAsync(Collections.singletonList(roomJid), null);
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Converts each packet through ItemsHelper, keeping input order, and sets deliveryState on
     * each result unless it is DO_NOT_CHANGE_DELIVERY_STATE. ArrayList.add returns true, so the
     * result has one message per packet.
     */
    private static Collection<ChatMessage> convertMessagePacketsToChatMessages(Collection<Message> packets, int deliveryState) {
        final Collection<ChatMessage> targetMessages = new ArrayList<>(packets.size());
        for (Message packet : packets) {
            final ChatMessage _chatMessage = ItemsHelper.createChatMessageInstanceFrom(packet);
            if (targetMessages.add(_chatMessage) && deliveryState != DO_NOT_CHANGE_DELIVERY_STATE) {
                _chatMessage.setDeliveryState(deliveryState);
            }
        }
        return targetMessages;
    }

    private static Collection<ChatMessage> updateDatabaseMessages(Collection<ChatMessage> sourceMessages) {
        // Не все сообщения могут попасть в базу (например: уже существуют там)
        final Dao<ChatMessage> dao = Dao.getDao(ChatMessage.class);
        // Only messages whose update touched a row are returned, and they come back as re-read
        // from the database through makeChatAttachmentMessages. Several rows sharing a timestamp
        // therefore yield several entries, and the count can differ from the input.
        final Collection<ChatMessage> targetMessages = new ArrayList<>(sourceMessages.size());
        // One array is reused across iterations; the update and the re-read both use its current
        // value.
        final String[] whereArgs = new String[1];
        // Update stored messages matched by timestamp
        for (ChatMessage chatMessage : sourceMessages) {
            whereArgs[0] = Long.toString(chatMessage.getTimestamp());
            if (dao.update(chatMessage, UPDATE_WHERE_CLAUSE, whereArgs)) {
                targetMessages.addAll(ItemsHelper.makeChatAttachmentMessages(dao.query(UPDATE_WHERE_CLAUSE, whereArgs, null, null, null, null)));
            }
        }
        return targetMessages;
    }

    private Collection<ChatMessage> updateMessages(final ChatRoom room, final Collection<ChatMessage> sourceMessages, final boolean doesWriteToDatabase) {
        // Without database writing, a copy of the caller's collection is used, and the iterator below
        // removes from it.
        final Collection<ChatMessage> targetMessages = (doesWriteToDatabase ? updateDatabaseMessages(sourceMessages) : new ArrayList<ChatMessage>(sourceMessages));
        // This emptiness check runs before the loop below, so the event is stamped and dispatched
        // with whatever survives the loop, possibly nothing.
        if (!targetMessages.isEmpty()) {
            // Updating current processing memory messages
            final List<ChatMessage> roomMessages = room.getChatRoomMessages();
            int index;
            // Only messages the room already holds (by equals) are kept. Each one replaces the
            // held copy at its index, and the rest are dropped from the result, which tells the
            // caller what the room showed.
            for (Iterator<ChatMessage> iterator = targetMessages.iterator(); iterator.hasNext(); ) {
                final ChatMessage message = iterator.next();
                if ((index = roomMessages.indexOf(message)) >= 0) {
                    roomMessages.set(index, message);
                } else {
                    iterator.remove();
                }
            }
            // Event 10 carries the replaced messages.
            room.setLastUpdateEventAndUpdateTimestamp(new ChatRoom.UpdateEvent<>(10, targetMessages));
            dispatchUpdateItem(room, false);
        } else {
            return new ArrayList<>();
        }
        return targetMessages;
    }

    /**
     * Empty input returns a new empty list. For an unheld room the database is updated if asked
     * and those rows are returned; without database writing, the caller's own collection comes
     * back unchanged. A held room's result is decided by the in-memory merge.
     */
    public Collection<ChatMessage> updateMessages(final String roomJid, final Collection<ChatMessage> sourceMessages, final boolean doesWriteToDatabase) {
        if (sourceMessages.isEmpty()) {
            return new ArrayList<>();
        }
        final ChatRoom room = itemStorage.get(roomJid);
        if (room == null) {
            return (doesWriteToDatabase ? updateDatabaseMessages(sourceMessages) : sourceMessages);
        } else {
            return updateMessages(room, sourceMessages, doesWriteToDatabase);
        }
    }

    /**
     * True when at least one message came through; the other boolean overloads follow the same
     * rule.
     */
    public boolean updateMessage(final String roomJid, final ChatMessage sourceMessage, final boolean doesWriteToDatabase) {
        return !updateMessages(roomJid, Collections.singletonList(sourceMessage), doesWriteToDatabase).isEmpty();
    }

    /**
     * Database-writing shorthands for the two ChatMessage forms.
     */
    public Collection<ChatMessage> updateMessages(final String roomJid, final Collection<ChatMessage> sourceMessages) {
        return updateMessages(roomJid, sourceMessages, true);
    }

    public boolean updateMessage(final String roomJid, final ChatMessage sourceMessage) {
        return updateMessage(roomJid, sourceMessage, true);
    }

    /**
     * Keeps only packets that already have a stored row. Each surviving message takes the matching
     * row's id, and also its delivery state when DO_NOT_CHANGE_DELIVERY_STATE was passed. The
     * survivors then go through the ChatMessage form of updateMessages.
     */
    public Collection<ChatMessage> updateMessages(final String roomJid, final Collection<Message> sourcePackets, final int deliveryState, final boolean doesWriteToDatabase) {
        final Collection<ChatMessage> sourceMessages = convertMessagePacketsToChatMessages(sourcePackets, deliveryState);
        // Builds the clause text appended to "timestamp " and its argument array from the message
        // timestamps, mapping a null message to -1. A null clause returns an empty list before any
        // query.
        final Pair<String, String[]> whereClause = DatabaseHelper.generateWhereClausePlaceholders(sourceMessages, new Function<ChatMessage, String>() {
            @Override
            public String call(ChatMessage item) {
                return Long.toString(item != null ? item.getTimestamp() : -1);
            }
        });
        if (whereClause == null) {
            return new ArrayList<>();
        }
        final Collection<ChatMessage> databaseMessages = Dao.getDao(ChatMessage.class)
                .query("timestamp " + whereClause.first, whereClause.second, null, null, null, null);

        if (databaseMessages == null || databaseMessages.isEmpty()) {
            return new ArrayList<>();
        }
        // Получение ID существующего сообщения
        int index;
        for (Iterator<ChatMessage> iterator = sourceMessages.iterator(); iterator.hasNext(); ) {
            final ChatMessage message = iterator.next();
            // The cast relies on Dao.query returning a List, and matching uses ChatMessage.equals
            // rather than the timestamp alone.
            if ((index = ((List<ChatMessage>) databaseMessages).indexOf(message)) >= 0) {
                final ChatMessage databaseMessage = ((List<ChatMessage>) databaseMessages).get(index);
                if (databaseMessage != null) {
                    message.setId(databaseMessage.getId());
                    if (deliveryState == DO_NOT_CHANGE_DELIVERY_STATE) {
                        message.setDeliveryState(databaseMessage.getDeliveryState());
                    }
                    continue;
                }
            }
            // Messages without a stored match are removed from sourceMessages, so they are neither
            // written nor merged.
            iterator.remove();
        }
        return updateMessages(roomJid, sourceMessages, doesWriteToDatabase);
    }

    @Deprecated
    public boolean updateMessage(final String roomJid, final Message sourcePacket, final int deliveryState, final boolean doesWriteToDatabase) {
        return !updateMessages(roomJid, Collections.singletonList(sourcePacket), deliveryState, doesWriteToDatabase).isEmpty();
    }

    /**
     * Database-writing shorthand for the packet form.
     */
    public Collection<ChatMessage> updateMessages(final String roomJid, final Collection<Message> sourcePackets, final int deliveryState) {
        return updateMessages(roomJid, sourcePackets, deliveryState, true);
    }

    public boolean updateMessage(final String roomJid, final Message sourcePacket, final int deliveryState) {
        return !updateMessages(roomJid, Collections.singletonList(sourcePacket), deliveryState).isEmpty();
    }

    /**
     * For a held room, a message already in its list by equals is skipped. A new one is inserted
     * into memory only after Dao.save returns a positive value. The unheld case below saves
     * without any duplicate check.
     */
    public Collection<ChatMessage> addMessages(final String roomJid, final Collection<ChatMessage> sourceMessages) {
        final ChatRoom room = itemStorage.get(roomJid);
        final Collection<ChatMessage> targetMessages = new ArrayList<>();
        boolean deliveryStateCheck = false;
        if (room != null) {
            // ChatMessage in database
            for (ChatMessage message : sourceMessages) {
                if (room.getChatRoomMessages().indexOf(message) == -1) {
                    if (Dao.getDao(ChatMessage.class).save(message) > 0) {
                        // The list is kept in ChatMessage.COMPARATOR_DESCENDING_ORDER;
                        // loadNextMessages reads its last element's timestamp as the bound for
                        // older rows.
                        ListInserter.insertSorted(room.getChatRoomMessages(), message, ChatMessage.COMPARATOR_DESCENDING_ORDER);
                        targetMessages.add(message);
                        // Any added message with delivery state 4 makes the second argument of the
                        // event call below false; otherwise it is true.
                        if (message.getDeliveryState() == 4) {
                            deliveryStateCheck = true;
                        }
                    }
                }
            }
            if (!targetMessages.isEmpty()) {
                room.setLastUpdateEventAndUpdateTimestamp(
                        new ChatRoom.UpdateEvent<>(8, targetMessages)
                        , !deliveryStateCheck);
                dispatchUpdateItem(room, false);
                // Return the room from state 1 to state 0
                if (room.getState() == 1) {
                    getInstance().onRoomStateUpdated(room, 0);
                }
            }
        } else {    // ChatMessage in database
            // Each message is saved and kept in the result unless save returns -1; no in-memory
            // list is touched.
            for (ChatMessage message : sourceMessages) {
                if (Dao.getDao(ChatMessage.class).save(message) != -1) {
                    targetMessages.add(message);
                }
            }
        }
        return targetMessages;
    }

    public boolean addMessage(final String roomJid, final ChatMessage sourceMessage) {
        return !addMessages(roomJid, Collections.singletonList(sourceMessage)).isEmpty();
    }

    /**
     * Converts the packets first, applying deliveryState unless it is
     * DO_NOT_CHANGE_DELIVERY_STATE.
     */
    public Collection<ChatMessage> addMessages(final String roomJid, final Collection<Message> sourcePackets, final int deliveryState) {
        return addMessages(roomJid, convertMessagePacketsToChatMessages(sourcePackets, deliveryState));
    }

    public boolean addMessage(final String roomJid, final Message sourcePacket, final int deliveryState) {
        return !addMessages(roomJid, Collections.singletonList(sourcePacket), deliveryState).isEmpty();
    }

    /**
     * Only held rooms are handled; an unheld room returns an empty list and deletes nothing. A
     * message leaves memory only after its stored row is deleted.
     */
    public Collection<ChatMessage> removeMessages(final String roomJid, final Collection<ChatMessage> sourceMessages) {
        final ChatRoom room = itemStorage.get(roomJid);
        final Collection<ChatMessage> targetMessages = new ArrayList<>(sourceMessages.size());
        if (room != null) {
            for (ChatMessage message : sourceMessages) {
                final int index = room.getChatRoomMessages().indexOf(message);
                if (index >= 0) {
                    // The held copy carries the row id that the delete finds (a message from a packet has none).
                    message = room.getChatRoomMessages().get(index);
                    if (Dao.getDao(ChatMessage.class).delete(message)) {
                        room.getChatRoomMessages().remove(message);
                        targetMessages.add(message);
                    }
                }
            }
            if (!targetMessages.isEmpty()) {
                // Event 12 carries the held copies actually removed, and the same state 1 to 0
                // reset as in addMessages follows.
                room.setLastUpdateEventAndUpdateTimestamp(new ChatRoom.UpdateEvent<>(12, targetMessages));
                dispatchUpdateItem(room, false);
                // Return the room from state 1 to state 0
                if (room.getState() == 1) {
                    getInstance().onRoomStateUpdated(room, 0);
                }
            }
        }
        return targetMessages;
    }

    public boolean removeMessage(final String roomJid, final ChatMessage sourceMessage) {
        return !removeMessages(roomJid, Collections.singletonList(sourceMessage)).isEmpty();
    }

    /**
     * Returns stored rooms only while itemStorage is empty, and null otherwise. Until
     * SoldaviaApplication reports the rooms fully synced, each call also starts a full server load
     * in the finally block, after the database read. Every callback path sets the synced flag and
     * posts the same notification, so the notification is posted once per path that runs.
     */
    @Override
    protected Collection<ChatRoom> onQueryItems() {
        try {
            return (this.itemStorage.isEmpty() ? loadChatRoomsFromDb() : null);
        } finally {
            if (!SoldaviaApplication.isMyRoomsSyncedFull()) {
                loadChatRoomsAsync(null, new Callback<Collection<ChatRoom>, Exception>() {
                    @Override
                    public void onComplete(Collection<ChatRoom> arg) {
                        SoldaviaApplication.setIsMyRoomsSyncedFull(true);
                        NotificationCenter.postNotification(65539, 2, 0, Boolean.TRUE);
                    }

                    @Override
                    public void onError(Exception e) {
                        SoldaviaApplication.setIsMyRoomsSyncedFull(true);
                        NotificationCenter.postNotification(65539, 2, 0, Boolean.TRUE);
                    }

                    @Override
                    public void anyway() {
                        SoldaviaApplication.setIsMyRoomsSyncedFull(true);
                        NotificationCenter.postNotification(65539, 2, 0, Boolean.TRUE);
                    }
                });
            }
        }
    }

    /**
     * Reads every stored room, attaches its stored member rows, dispatches it and reads its first
     * message page. A null from getAll becomes an empty list.
     */
    private Collection<ChatRoom> loadChatRoomsFromDb() {
        Collection<ChatRoom> chatRooms = Dao.getDao(ChatRoom.class).getAll();
        if (chatRooms == null) {
            chatRooms = new ArrayList<>();
        } else {
            for (ChatRoom chatRoom : chatRooms) {
                chatRoom.setChatRoomMembers(Dao.getDao(ChatRoomMember.class).query(
                        "roomJid = ?", new String[]{chatRoom.getRoomJid()}, null, null, null, null));
                dispatchUpdateItem(chatRoom, false);
                loadNextMessages(chatRoom.getRoomJid(), ChatRoomDataSource.MESSAGES_PACK_SIZE);
            }
        }
        return chatRooms;
    }

    /**
     * Pages backward through stored messages. The bound is the timestamp of the last held message,
     * or Long.MAX_VALUE when none are held, and up to count older rows are read newest first and
     * appended. It returns true only when a full page came back, hinting that more may exist, and
     * false for an unheld room. Example: 45 older rows with count 20 give true, true, then 5 rows
     * and false.
     */
    public boolean loadNextMessages(final String jid, final int count) {
        final ChatRoom room = itemStorage.get(jid);
        if (room != null) {
            final List<ChatMessage> messages = room.getChatRoomMessages();
            long timestamp;
            final int size = messages.size();
            if (size > 0) {
                timestamp = messages.get(size - 1).getTimestamp();
            } else {
                timestamp = Long.MAX_VALUE;
            }
            final Collection<ChatMessage> items = ItemsHelper.makeChatAttachmentMessages(
                    Dao.getDao(ChatMessage.class).query(
                            "receiver = ? AND timestamp < ?"
                            , new String[]{jid, String.valueOf(timestamp)}
                            , null, null, "timestamp desc", String.valueOf(count)));

            if (!items.isEmpty()) {
                messages.addAll(items);
                room.setLastUpdateEventAndUpdateTimestamp(new ChatRoom.UpdateEvent<>(9, items));
                dispatchUpdateItem(room, false);
                return (items.size() == count);
            }
        }
        return false;
    }

    /**
     * Nothing happens when the mood image is unchanged, even if the text differs. Otherwise the
     * current member is saved, an update presence carrying its MUC data goes to the room, and
     * event 5 is set with setLastUpdateEvent and dispatched.
     */
    public void setMood(String roomJid, Mood mood) {
        final ChatRoom room = itemStorage.get(roomJid);
        if (room != null) {
            final ChatRoomMember participant = room.getCurrentUser();
            if (!TextUtils.equals(participant.getMoodImage(), mood.getMoodImage())) {
                participant.setMoodText(mood.getMoodText());
                participant.setMoodImage(mood.getMoodImage());
                Dao.getDao(ChatRoomMember.class).save(participant);
                // sending to server
                Presence presence = new Presence(Presence.Type.update);
                presence.setFrom(participant.getFullJid());
                presence.setTo(roomJid);
                MUCUser mucUser = new MUCUser();
                participant.addToMUCUser(mucUser);
                presence.addExtension(mucUser);
                XMPPChatServer.sendPacket(presence);
                // send update to UI
                room.setLastUpdateEvent(new ChatRoom.UpdateEvent<>(5, Collections.singletonList(participant)));
                dispatchUpdateItem(room, false);
            }
        }
    }

    /**
     * The room is saved with the new level, then event 15 is set with setLastUpdateEvent and
     * dispatched.
     */
    public void setSecurityLevel(String roomJid, int securityLevel) {
        final ChatRoom room = itemStorage.get(roomJid);
        if (room != null) {
            room.setSecurityLevel(securityLevel);
            Dao.getDao(ChatRoom.class).save(room);
            room.setLastUpdateEvent(new ChatRoom.UpdateEvent<>(15, securityLevel));
            dispatchUpdateItem(room, false);
        }
    }

    /**
     * Finds stored member rows by the two parts parsed from fullJid, matched against shortJid and
     * resource, possibly one row in each room. Each row is saved with the new URI. If its room is
     * cached, the matching in-memory member is updated too and dispatched with event 5.
     */
    public void updateAvatar(String fullJid, String avatarUri) {
        final String[] _fullJid = XMPPHelper.parseFullJid(fullJid);
        final HashMap<String, String> whereClause = new HashMap<>();
        whereClause.put("shortJid", _fullJid[0]);
        whereClause.put("resource", _fullJid[1]);
        final Collection<ChatRoomMember> chatRoomMembers = Dao.getDao(ChatRoomMember.class).queryByMap(whereClause);
        if (chatRoomMembers != null) {
            for (ChatRoomMember crm : chatRoomMembers) {
                crm.setAvatarUri(avatarUri);
                Dao.getDao(ChatRoomMember.class).save(crm);

                // Only the member's own room is asked for, and the first cached room returned is
                // used.
                final Collection<ChatRoom> cachedRooms = getCachedItems(new String[]{crm.getRoomJid()});
                if (cachedRooms != null && !cachedRooms.isEmpty()) {
                    final ChatRoom chatRoom = cachedRooms.iterator().next();
                    int index = chatRoom.getChatRoomMembers().indexOf(crm);
                    if (index != -1) {
                        chatRoom.getChatRoomMembers().get(index).setAvatarUri(avatarUri);
                        chatRoom.setLastUpdateEvent(new ChatRoom.UpdateEvent<>(5, Collections.singletonList(chatRoom.getChatRoomMembers().get(index))));
                        dispatchUpdateItem(chatRoom, false);
                    }
                }
            }
        }
    }

    /**
     * Creates on the server each room not yet held. It blocks the calling thread in
     * CountGate.await until the task's onResult calls CountGate.increment with the same rollback
     * list and ref, then returns the await result. rollback collects each room the server
     * confirmed.
     */
    @Override
    protected Collection<ChatRoom> onWriteItems(final Collection<ChatRoom> sourceItems) {
        final ArrayList<ChatRoom> rollback = new ArrayList<>();
        final Ref<Collection<ChatRoom>> spinWaitRef = new Ref<>();
        XMPPChatServer.submitTask(new XMPPChatServer.ExternalTask<Void>(ON_WRITE_ITEMS_SERVER_TASK_ID, QueueThreadSingleton.INSTANCE.getLooper()) {
            @Override
            public Void performImpl(XMPPConnection connection) throws XMPPException {
                for (final ChatRoom chatRoom : sourceItems) {
                    // Rooms already held are skipped, so a held room is not re-joined here.
                    if (itemStorage.containsKey(chatRoom.getRoomJid())) {
                        continue;
                    }

                    // The stored room is a fresh object holding the JID, a current timestamp, the
                    // own member and the passed room's members, which are also sent to the server.
                    ChatRoom newRoom = new ChatRoom();
                    newRoom.setRoomJid(chatRoom.getRoomJid());
                    newRoom.setLastUpdateEventTimestamp(Calendar.getInstance().getTimeInMillis());

                    final ChatRoomMember myParticipant = new ChatRoomMember(newRoom.getRoomJid(), connection.getUser());
                    newRoom.getChatRoomMembers().add(myParticipant);
                    newRoom.getChatRoomMembers().addAll(chatRoom.getChatRoomMembers());

                    // Only status 201 from joinRoom counts as created; with any other code nothing
                    // is saved, dispatched or sent for that room.
                    int statusCode = 0;
                    final int CHAT_MEMBER_ADDED_TO_CHAT_ROOM = 201;
                    if ((statusCode = XMPPChatServer.joinRoom(connection, chatRoom.getRoomJid())) == CHAT_MEMBER_ADDED_TO_CHAT_ROOM) {
                        rollback.add(newRoom);

                        // The room and its members are saved and dispatched before participants
                        // are added on the server.
                        Dao.getDao(ChatRoom.class).save(newRoom);
                        Dao.getDao(ChatRoomMember.class).saveAll(newRoom.getChatRoomMembers(), false);
                        dispatchUpdateItem(newRoom, false);

                        // Adding participants
                        XMPPChatServer.addParticipants(chatRoom.getRoomJid(), chatRoom.getChatRoomMembers());
                    }

                }
                return null;
            }

            @Override
            public void onResult(Void arg, Exception error) {
                // Releases the await below by incrementing the gate for the same list and ref.
                CountGate.increment(rollback, spinWaitRef);
            }
        });
        return CountGate.await(rollback, spinWaitRef);
    }

    /**
     * Deletes the room row by key, its messages by receiver and its member rows by roomJid;
     * itemStorage is not touched.
     */
    final void deleteChatRoomFromDb(String jid) {
        Dao.getDao(ChatRoom.class).deleteByKeys(new String[]{jid});
        Dao.getDao(ChatMessage.class).deleteWhere("receiver = ?", jid);
        Dao.getDao(ChatRoomMember.class).deleteWhere("roomJid = ?", jid);
    }

    /**
     * Works on a copy of the input. For each room the task sends an unsubscribe presence with a
     * MUC initial-presence extension, from the cached profile's identity, then dispatches removal
     * and deletes stored data. The caller waits on CountGate as in onWriteItems.
     */
    @Override
    protected Collection<ChatRoom> onEraseItems(Collection<ChatRoom> sourceItems) {
        final ArrayList<ChatRoom> rollback = new ArrayList<>(sourceItems);
        final Ref<Collection<ChatRoom>> spinWaitRef = new Ref<>();
        XMPPChatServer.submitTask(new XMPPChatServer.ExternalTask<Void>(ON_WRITE_ITEMS_SERVER_TASK_ID, QueueThreadSingleton.INSTANCE.getLooper()) {
            @Override
            public Void performImpl(XMPPConnection connection) {
                for (final ChatRoom chatRoom : rollback) {
                    final Presence presence = new Presence(Presence.Type.unsubscribe);
                    presence.setTo(chatRoom.getRoomJid());
                    presence.setFrom(ProfileDataSource.getInstance().getCachedProfile().getDistinctAttribute());
                    presence.addExtension(new MUCInitialPresence());
                    connection.sendPacket(presence);
                    // Local removal follows the send at once, without waiting for any server
                    // reply.
                    dispatchUpdateItem(chatRoom, true);
                    deleteChatRoomFromDb(chatRoom.getRoomJid());
                }
                return null;
            }

            @Override
            public void onResult(Void arg, Exception error) {
                CountGate.increment(rollback, spinWaitRef);
            }
        });
        return CountGate.await(rollback, spinWaitRef);
    }

    /**
     * Chooses the notification from which of old and new are set. It posts the new value, or the
     * old one when the room is gone; both null throws an Error.
     */
    @Override
    protected void onItemUpdate(ChatRoom oldValue, ChatRoom newValue) {
        int uiEvent;
        ChatRoom value;
        if (oldValue == null && newValue != null) {
            uiEvent = 327681;                  // new chat room created
            value = newValue;
        } else if (oldValue != null && newValue != null) {
            uiEvent = 327682;              // chat room updated
            value = newValue;
        } else if (oldValue != null) {
            uiEvent = 327683;            // deleted
            value = oldValue;
        } else {
            throw new Error("Oh no! This should not happen anyway!");
        }
        NotificationCenter.postNotification(uiEvent, value);
    }

    /**
     * Returns the instance built in ChatRoomDataSourceSingleton's static initializer, which runs
     * on first access.
     */
    public static ChatRoomDataSource getInstance() {
        return ChatRoomDataSourceSingleton.INSTANCE;
    }

}
