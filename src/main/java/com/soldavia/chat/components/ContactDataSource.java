/*
 * Keeps the client's contacts in step with the XMPP roster, vCards and support-service data. Each
 * change is saved through the Contact DAO and announced through the base class dispatch and
 * NotificationCenter. The public update methods wrap their work in server tasks submitted to
 * XMPPChatServer, so roster and vCard reads happen with a live XMPPConnection. onQueryItems serves
 * stored rows and schedules a roster and support-service sync. onWriteItems and onEraseItems block
 * the caller until a queue-thread task finishes, then return only the contacts actually saved or
 * deleted. Support contacts get subscription "both" and their sup-friend name as nickname, and any
 * cached chat room in ChatRoomDataSource is renamed to match.
 */
package com.soldavia.chat.components;

import com.soldavia.chat.constants.ApplicationConstants;
import android.text.TextUtils;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.remote.XMPPChatServer.ExternalTask;
import com.soldavia.chat.model.remote.XMPPChatServerBase;
import com.soldavia.chat.model.remote.XMPPChatServerBase.ServerTask;
import com.soldavia.chat.model.smack.packets.GetMySupservicesIQ;
import com.soldavia.chat.model.smack.packets.SearchForSupChatsIQ;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.XMPPHelper;
import com.synolin.utilities.android.notify.LazyHandlerThread;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.common.Ref;
import com.database.Dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Singleton data source keyed by contact JID string; the package-private constructor leaves
 * getInstance as the way to reach it from outside the package.
 */
public class ContactDataSource extends DataSource<String, Contact> {
    /**
     * Task names for onQueryItems, onWriteItems and onEraseItems; the class-name prefix keeps them
     * distinct from other tasks' names.
     */
    private static final String SERVER_TASK_QUERY_ITEMS = ContactDataSource.class.getName() + "#onQueryItems task";
    private static final String SERVER_TASK_WRITE_ITEMS = ContactDataSource.class.getName() + "#onWriteItems task";
    private static final String SERVER_TASK_ERASE_ITEMS = ContactDataSource.class.getName() + "#onEraseItems task";

    /**
     * Chooses which one of the three server tasks updateContactsAsync builds and submits.
     */
    public static enum Action {ADD, UPDATE, REMOVE}

    /**
     * Erases every cached chat room whose full JID matches the dialog with this contact. When p is
     * null nothing happens, even for a support contact. contact must be non-null because it is
     * read before any check.
     */
    static void removeChatRoomFor(String serviceName, Profile p, Contact contact) {

        if (p != null) {
            final String accountName = p.getShortJid();
            final ChatRoomDataSource roomsDS = ChatRoomDataSource.getInstance();
            // Support contacts get a room name built from their own JID alone, while ordinary
            // contacts get a per-pair name from both the account and the contact short JIDs.
            final String chatRoomName = contact.isSupport() ? ChatRoom.generateDialogWithSupFriendName(contact.getShortJid()) : ChatRoom.generateDialogName(accountName, contact.getShortJid());
            final String fullJid = XMPPHelper.constructFullJid(chatRoomName, serviceName, null);
            // An empty lookup result still reaches eraseItems, just with an empty collection.
            Collection<ChatRoom> cachedRooms = roomsDS.getCachedItems(fullJid);
            new StringBuilder().append("delete room ").append(XMPPHelper.constructFullJid(chatRoomName, serviceName, null))
                    .append(" rooms = ").append(cachedRooms.size()).toString();
            roomsDS.eraseItems(cachedRooms, null);
        }
    }

    /**
     * Sends one subscribe presence per contact to its full JID; nothing is saved, cached or
     * dispatched locally, and an empty collection sends nothing.
     */
    public void acceptRequests(Collection<Contact> out_contacts) {
        for (Contact contact : out_contacts) {
            final Presence presence = new Presence(Presence.Type.subscribe);
            presence.setTo(contact.getFullJid());
            XMPPChatServer.sendPacket(presence);
        }
    }

    /**
     * Same as the three-argument form with no roster, so ADD and UPDATE read the connection's
     * roster and ADD skips keys containing "supservice".
     */
    public void updateContactsAsync(Collection<String> inout_contacts, Action action) {
        updateContactsAsync(inout_contacts, action, null);
    }

    /**
     * Loads the vCard of each non-empty address on a server task; ordinary contacts are loaded but
     * ignored, and only support contacts are saved and dispatched.
     */
    public void subscribeSupService(final Collection<String> addresses) {
        ServerTask serverTaskEntryAdd = new XMPPChatServerBase.ServerTask("subscribeSupService") {

            @Override
            public void perform(final XMPPConnection connection) throws XMPPException {
                Collection<VCard> vCards = new ArrayList<VCard>();
                try {
                    for (String key : addresses) {
                        if (!TextUtils.isEmpty(key)) {
                            // A ClassCastException drops only that address and the loop goes on;
                            // an XMPPException leaves the loop, yet the finally block still
                            // processes the vCards gathered so far.
                            try {
                                VCard vcard = new VCard();
                                vcard.load(connection, key);
                                vCards.add(vcard);
                            } catch (ClassCastException ex) {
                            }
                        }
                    }
                } finally {
                    for (VCard vcard : vCards) {
                        Contact contact = new Contact().convertFrom(vcard);
                        // The subscription and nickname are set before save and dispatch, so the
                        // stored row and the dispatched contact carry the same values.
                        if (contact.isSupport()) {
                            contact.setSubscription("both");
                            contact.setNickname(contact.getSupFriendName());
                            Dao.getDao(Contact.class).save(contact);
                            dispatchUpdateItem(contact, false);
                            // Renames a room only when ChatRoomDataSource already caches one under
                            // the contact's full JID; no room is created here.
                            if (!ChatRoomDataSource.getInstance().getCachedItems(Collections.singletonList(contact.getFullJid())).isEmpty()) {
                                ChatRoomDataSource.getInstance().onRoomNameUpdated(contact.getFullJid(), contact.getNickname());
                            }
                        }
                    }
                }
            }
        };
        XMPPChatServer.submitTask(serverTaskEntryAdd);
    }

    /**
     * Turns roster entries straight into contacts with no vCard round-trip, then saves them in one
     * batch and caches them.
     */
    public void updateContactsAsyncFast(Collection<RosterEntry> rosterEntries) {
        try {
            // The finally block runs even on this early return, so a null or empty roster still
            // sets the synced flag and posts notification 65539.
            if (rosterEntries == null || rosterEntries.isEmpty()) return;
            final Collection<Contact> contacts = new ArrayList<Contact>();
            for (RosterEntry rosterEntry : rosterEntries) {
                Contact contact = Contact.createContactByJid(rosterEntry.getUser());
                // Entries for which checkoutFrom returns false are neither saved nor cached.
                if (contact.checkoutFrom(rosterEntry, true))
                    contacts.add(contact);
            }
            // Saving comes before caching; if saveAll throws, nothing is cached, but the finally
            // block still marks the contact sync done.
            Dao.getDao(Contact.class).saveAll(contacts, false);
            cacheItems(contacts, false);
        } finally {
            SoldaviaApplication.setIsMyContactsSyncedFull(true);
            NotificationCenter.postNotification(65539, 1, 0, Boolean.TRUE);
        }
    }


    /**
     * Only builds one task for the action and submits it. A non-null rosterONE changes ADD in two
     * ways: keys containing "supservice" are also loaded, and the full contact sync is marked done
     * at the end.
     */
    public void updateContactsAsync(final Collection<String> addresses, final Action action, final Roster rosterONE) {
        ServerTask serverTaskEntryUpdate = null;
        ServerTask serverTaskEntryRemove = null;
        ServerTask serverTaskEntryAdd = null;
        switch (action) {
            case ADD: {
                serverTaskEntryAdd = new XMPPChatServerBase.ServerTask("serverTaskEntryAdd") {

                    @Override
                    public void perform(final XMPPConnection connection) throws XMPPException {
                        Collection<VCard> vCards = new ArrayList<VCard>();
                        try {
                            for (String key : addresses) {
                                if (!TextUtils.isEmpty(key)) {
                                    // Example: key "a@x" is loaded whether or not rosterONE is
                                    // given; a key containing "supservice" is loaded only when
                                    // rosterONE is non-null.
                                    if (rosterONE != null || !key.contains("supservice")) {
                                        try {
                                            VCard vcard = new VCard();
                                            vcard.load(connection, key);
                                            vCards.add(vcard);
                                        } catch (ClassCastException ex) {
                                        }
                                    }
                                }
                            }
                        } finally {
                            // Resolved inside the finally block, so the roster is read even when
                            // vCard loading stopped early.
                            Roster roster = rosterONE != null ? rosterONE : connection.getRoster();
                            for (VCard vcard : vCards) {
                                Contact contact = new Contact().convertFrom(vcard);
                                if (contact.isSupport()) {
                                    contact.setSubscription("both");
                                    contact.setNickname(contact.getSupFriendName());
                                    Dao.getDao(Contact.class).save(contact);
                                    dispatchUpdateItem(contact, false);
                                    if (!ChatRoomDataSource.getInstance().getCachedItems(Collections.singletonList(contact.getFullJid())).isEmpty()) {
                                        ChatRoomDataSource.getInstance().onRoomNameUpdated(contact.getFullJid(), contact.getNickname());
                                    }
                                } else {
                                    // Ordinary contacts are saved and dispatched only when
                                    // checkoutFrom returns true. Smack's getEntry returns null for
                                    // a JID that is not on the roster.
                                    if (contact.checkoutFrom(roster.getEntry(contact.getFullJid()), true)) {
                                        Dao.getDao(Contact.class).save(contact);
                                        dispatchUpdateItem(contact, false);
                                    }
                                }
                            }
                            // Only a call that supplied a roster marks the full contact sync done
                            // and posts 65539.
                            if (rosterONE != null) {
                                SoldaviaApplication.setIsMyContactsSyncedFull(true);
                                NotificationCenter.postNotification(65539, 1, 0, Boolean.TRUE);
                            }
                        }
                    }
                };
            }
            break;
            case UPDATE: {
                serverTaskEntryUpdate = new XMPPChatServerBase.ServerTask("serverTaskEntryUpdate") {
                    @Override
                    public void perform(XMPPConnection connection) {
                        final Roster roster = rosterONE != null ? rosterONE : connection.getRoster();

                        // Works only on contacts already cached under the given addresses; an
                        // address with no cached contact is skipped silently.
                        for (Contact contact : getCachedItems(addresses)) {
                            if (contact.checkoutFrom(roster.getEntry(contact.getFullJid()), true)) {
                                Dao.getDao(Contact.class).save(contact);
                                dispatchUpdateItem(contact, false);
                                // Unlike ADD, the rename uses whatever nickname checkoutFrom left
                                // on the contact.
                                if (contact.isSupport() && !ChatRoomDataSource.getInstance().getCachedItems(Collections.singletonList(contact.getFullJid())).isEmpty()) {
                                    ChatRoomDataSource.getInstance().onRoomNameUpdated(contact.getFullJid(), contact.getNickname());
                                }
                            }
                        }
                    }
                };
            }
            break;
            case REMOVE: {
                serverTaskEntryRemove = new XMPPChatServerBase.ServerTask("serverTaskEntryRemove") {
                    @Override
                    public void perform(final XMPPConnection connection) {
                        // Read once per task; if no profile is cached, removeChatRoomFor skips the
                        // rooms but each contact is still deleted and dispatched. Only local state
                        // changes here; the server roster entry is left alone.
                        final Profile p = ProfileDataSource.getInstance().getCachedProfile();

                        for (Contact contact : getCachedItems(addresses)) {
                            // Order per contact is rooms, then the DAO row, then the dispatch with
                            // true marking removal.
                            removeChatRoomFor(connection.getServiceName(), p, contact);
                            Dao.getDao(Contact.class).delete(contact);
                            dispatchUpdateItem(contact, true);
                        }
                    }
                };
            }
            break;
            default:
                throw new Error("Bad action was specified!");
        }
        // Every enum value sets exactly one of the three locals, so the chained conditional simply
        // picks the non-null one.
        XMPPChatServer.submitTask(serverTaskEntryAdd != null ? serverTaskEntryAdd : serverTaskEntryUpdate != null ? serverTaskEntryUpdate : serverTaskEntryRemove);
    }

    /**
     * Affects only a contact already in itemStorage; an unknown jid is ignored and nothing is
     * loaded from the database.
     */
    public void updateLastSeen(String jid, long lastSeen) {
        Contact contact = itemStorage.get(jid);
        if (contact != null) {
            contact.setLastSeen(lastSeen);
            Dao.getDao(Contact.class).save(contact);
            dispatchUpdateItem(contact, false);
        }
    }

    /**
     * Takes the first cached match for the jid; an empty result makes the call a no-op.
     */
    public void updateAvatar(String jid, String avatarUri) {
        Collection<Contact> contactCollection = getCachedItems(jid);
        if (!contactCollection.isEmpty()) {
            Contact contact = contactCollection.iterator().next();
            contact.setAvatarUri(avatarUri);
            Dao.getDao(Contact.class).save(contact);
            dispatchUpdateItem(contact, false);
        }
    }

    /**
     * Returns the DAO's stored contacts only when the in-memory store is empty, and null
     * otherwise. In both cases the finally block submits the remote sync task before the method
     * returns, so every query triggers a roster refresh.
     */
    @Override
    protected Collection<Contact> onQueryItems() {
        try {
            // Collect all local contacts:
            if (itemStorage.values().isEmpty())
                return Dao.getDao(Contact.class).getAll();
        } finally {
            // Request for roster contacts from remote server:
            XMPPChatServer.submitTask(new XMPPChatServerBase.ServerTask(SERVER_TASK_QUERY_ITEMS) {
                @Override
                public void perform(final XMPPConnection connection) {
                    // Roster contacts sync first, so they are refreshed even when the
                    // support-service step returns early below.
                    updateContactsAsyncFast(connection.getRoster().getEntries());
                    try {
                        // Returning here still runs the finally block, so the flags are set and
                        // 65539 with argument 3 is posted on every path.
                        if (SoldaviaApplication.getInstance().isMySupsirvisesSynched) return;
                        final GetMySupservicesIQ getMySups = new GetMySupservicesIQ(connection.getUser());
                        // Waits for the reply whose packet ID matches the request. A null or
                        // non-RESULT reply skips the support sync, but the sync is still marked
                        // done.
                        final GetMySupservicesIQ packet = (GetMySupservicesIQ) XMPPHelper.collectPackets(connection, getMySups, new PacketIDFilter(getMySups.getPacketID()));

                        if (packet != null && packet.getType() == IQ.Type.RESULT) {
                            if (!packet.getSupsJIDs().isEmpty()) {
                                final Collection<Contact> contacts = new ArrayList<Contact>();
                                final Collection<ChatRoom> rooms = new ArrayList<ChatRoom>();
                                HashMap<String, String> searchData = new HashMap<String, String>();
                                searchData.put("category", "none");
                                SearchForSupChatsIQ search = new SearchForSupChatsIQ(searchData);
                                search.setTo("supshituff.search@" + ApplicationConstants.serverAddress());
                                // Collected with a null filter, unlike the request above, which
                                // matches by packet ID.
                                final SearchForSupChatsIQ responce = (SearchForSupChatsIQ) XMPPHelper.collectPackets(connection, search, null);
                                ChatRoomDataSource inst = ChatRoomDataSource.getInstance();
                                if (responce != null) {
                                    for (SearchSupChatItem item : responce.getSearchSupChatItems()) {
                                        // Only search results whose JID is in the user's
                                        // sup-service list become contacts and rooms; other
                                        // results are ignored.
                                        if (packet.getSupsJIDs().contains(item.getJid())) {
                                            final Contact contact = Contact.createContactByJid(item.getJid());
                                            contact.setNickname(contact.getSupFriendName());
                                            contacts.add(contact);
                                            final ChatRoom room;
                                            // A new room is built when none is cached for the JID;
                                            // otherwise the cached one is reused, and a null from
                                            // getCachedItem skips that item's room.
                                            if (inst.getCachedItems(Collections.singletonList(item.getJid())).isEmpty()) {
                                                room = new ChatRoom();
                                                room.setRoomJid(item.getJid());
                                                room.setName(item.getName());
                                                room.setRoomAva(item.getSupLogo());
                                            } else {
                                                room = inst.getCachedItem(item.getJid());
                                            }
                                            if (room != null) {
                                                // Members are added only while the room has fewer
                                                // than two, so a room with 0 or 1 members gains the
                                                // service and the user, ending with 2 or 3.
                                                if (room.getChatRoomMembers().size() < 2) {
                                                    ChatRoomMember member = new ChatRoomMember(room.getRoomJid(), item.getJid());
                                                    ChatRoomMember memberUser = new ChatRoomMember(room.getRoomJid(), connection.getUser());
                                                    member.setAvatarUri(item.getSupLogo());
                                                    room.getChatRoomMembers().add(member);
                                                    room.getChatRoomMembers().add(memberUser);
                                                }
                                                room.setName(item.getName());
                                                room.setRoomAva(item.getSupLogo());
                                                // Each room goes to createLocalRoom here and is also
                                                // collected for the createLocalRooms batch after the
                                                // loop.
                                                inst.createLocalRoom(room);
                                                rooms.add(room);
                                                if (!ChatRoomDataSource.getInstance().getCachedItems(Collections.singletonList(item.getJid())).isEmpty()) {
                                                    ChatRoomDataSource.getInstance().onRoomNameUpdated(item.getJid(), item.getName());
                                                }
                                            }
                                        }
                                    }
                                }
                                // Saved and cached in one batch after the loop; if nothing
                                // matched, an empty batch is passed.
                                Dao.getDao(Contact.class).saveAll(contacts, false);
                                cacheItems(contacts, false);
                                inst.createLocalRooms(rooms);
                            }
                        }
                    } finally {
                        // Set even when the request failed or matched nothing, so this step is not
                        // repeated while isMySupsirvisesSynched stays true.
                        SoldaviaApplication.getInstance().isMySupsirvisesSynched = true;
                        SoldaviaApplication.setIsMySupsirvisesSynchedFull(true);
                        NotificationCenter.postNotification(65539, 3, 0, Boolean.TRUE);
                    }
                }
            });
        }
        return null;
    }

    /**
     * Callback-based route to the support-service sync: each support vCard becomes a saved contact
     * plus a local room. Success with vCards, success with none, and error all mark the sync done
     * and post the same notification.
     */
    @Deprecated
    public void loadMySups(String userJID) {
        XMPPChatServer.getMySupServices(userJID, new Callback<Collection<VCard>, Exception>() {
            @Override
            public void onComplete(Collection<VCard> vCards) {
                if (!vCards.isEmpty()) {
                    ChatRoomDataSource inst = ChatRoomDataSource.getInstance();
                    Profile myProfile = ProfileDataSource.getInstance().getCachedProfile();
                    final String accountName = myProfile != null ? myProfile.getFullJid() : null;
                    for (VCard vcard : vCards) {
                        Contact contact = new Contact().convertFrom(vcard);
                        if (contact.isSupport()) {
                            contact.setSubscription("both");
                            contact.setNickname(contact.getSupFriendName());
                            Dao.getDao(Contact.class).save(contact);
                            dispatchUpdateItem(contact, false);
                            final ChatRoom room;
                            // For a new room, the JID, name and avatar come from the contact: its
                            // full JID, nickname and avatar URI.
                            if (inst.getCachedItems(Collections.singletonList(contact.getFullJid())).isEmpty()) {
                                room = new ChatRoom();
                                room.setRoomJid(contact.getFullJid());
                                room.setName(contact.getNickname());
                                room.setRoomAva(contact.getAvatarUri());
                            } else {
                                room = inst.getCachedItem(contact.getFullJid());
                            }
                            if (room != null) {
                            // Members are added only when a profile is cached, because the user
                            // member needs its full JID, and only while the room has fewer than
                            // two members.
                            if (accountName != null && room.getChatRoomMembers().size() < 2) {
                                ChatRoomMember member = new ChatRoomMember(room.getRoomJid(), contact.getFullJid());
                                ChatRoomMember memberUser = new ChatRoomMember(room.getRoomJid(), accountName);
                                member.setAvatarUri(contact.getAvatarUri());
                                room.getChatRoomMembers().add(member);
                                room.getChatRoomMembers().add(memberUser);
                            }
                            room.setName(contact.getNickname());
                            room.setRoomAva(contact.getAvatarUri());
                            inst.createLocalRoom(room);
                            if (!ChatRoomDataSource.getInstance().getCachedItems(Collections.singletonList(contact.getFullJid())).isEmpty()) {
                                ChatRoomDataSource.getInstance().onRoomNameUpdated(contact.getFullJid(), contact.getNickname());
                            }
                            }
                        }

                    }
                    // Posted once after all vCards are processed.
                    SoldaviaApplication.setIsMySupsirvisesSynchedFull(true);
                    NotificationCenter.postNotification(65539, 3, 0, Boolean.TRUE);
                } else {
                    SoldaviaApplication.setIsMySupsirvisesSynchedFull(true);
                    NotificationCenter.postNotification(65539, 3, 0, Boolean.TRUE);
                }
            }

            @Override
            public void onError(Exception e) {
                SoldaviaApplication.setIsMySupsirvisesSynchedFull(true);
                NotificationCenter.postNotification(65539, 3, 0, Boolean.TRUE);
            }
        });
    }

    /**
     * Adds each contact to the server roster, then saves it locally, on a task tied to the queue
     * thread. The caller blocks until onResult runs and gets back only contacts whose createEntry
     * succeeded and whose save did not return -1.
     */
    @Override
    protected Collection<Contact> onWriteItems(final Collection<Contact> items) {
        // Filled on the task side and returned on the caller side; CountGate.increment and
        // CountGate.await use the same list and spinWait pair to link the two.
        final List<Contact> _items = new ArrayList<Contact>();
        final Ref spinWait = new Ref<>();
        final ExternalTask<Void> writeItemsTask = new ExternalTask<Void>(SERVER_TASK_WRITE_ITEMS, QueueThreadSingleton.INSTANCE.getLooper()) {
            @Override
            public Void performImpl(final XMPPConnection conn) {
                final Roster roster = conn.getRoster();
                for (final Contact contact : items) {
                    try {
                        // If createEntry throws XMPPException, the save is skipped for that
                        // contact and it is left out of the result.
                        roster.createEntry(contact.getFullJid(), contact.getRosterName(), contact.getGroupsArray());
                        if (Dao.getDao(Contact.class).save(contact) != -1)
                            _items.add(contact);
                    } catch (final XMPPException e) {
                        // Contact is left out of the written items.
                    }
                }
                return null;
            }

            @Override
            public void onResult(Void result, Exception error) {
                // Signals the waiting caller; the error argument is not inspected, so a failed
                // task returns whatever _items held by then.
                CountGate.increment(_items, spinWait);
            }
        };
        XMPPChatServer.submitTask(writeItemsTask);
        return CountGate.await(_items, spinWait);
    }

    @Override
    protected Collection<Contact> onEraseItems(Collection<Contact> in) {
        // Starts from a copy of the input and removes each contact whose deletion did not
        // complete, so the result holds only contacts the DAO reported deleted.
        final List<Contact> _items = new ArrayList<Contact>(in);
        final Ref spinWait = new Ref<>();
        final ExternalTask<Void> eraseItemsTask = new ExternalTask<Void>(SERVER_TASK_ERASE_ITEMS, QueueThreadSingleton.INSTANCE.getLooper()) {
            @Override
            public Void performImpl(final XMPPConnection connection) {
                final Roster roster = connection.getRoster();
                final Profile p = ProfileDataSource.getInstance().getCachedProfile();
                for (Iterator<Contact> iterator = _items.iterator(); iterator.hasNext(); ) {
                    final Contact contact = iterator.next();
                    // A contact on the roster is removed from the server, dispatched as removed,
                    // has its chat room erased, and then has its row deleted. If removeEntry
                    // throws XMPPException, the rest is skipped for that contact.
                    final RosterEntry entry = roster.getEntry(contact.getFullJid());
                    boolean removedInTask = false;
                    if (entry != null) {
                        try {
                            // Remove from server stored roster:
                            roster.removeEntry(entry);
                            dispatchUpdateItem(contact, true);
                            // Remove the related chat room and the local copy:
                            removeChatRoomFor(connection.getServiceName(), p, contact);
                            removedInTask = Dao.getDao(Contact.class).delete(contact);
                        } catch (final XMPPException e) {
                        }
                    } else if (contact.isSupport()) {
                        // support service erase
                        contact.setSubscription("none");
                        // A support contact that is not on the roster only gets subscription
                        // "none" and local deletion: no server call and no room removal.
                        dispatchUpdateItem(contact, true);
                        removedInTask = Dao.getDao(Contact.class).delete(contact);
                    }
                    // Drops contacts that are neither on the roster nor support, contacts whose
                    // removeEntry threw, and contacts whose delete returned false.
                    if (!removedInTask)
                        iterator.remove();
                }
                return null;
            }

            @Override
            public void onResult(Void result, Exception error) {
                // Releases the caller blocked in CountGate.await below, whose result is the
                // trimmed _items list.
                CountGate.increment(_items, spinWait);
            }
        };
        XMPPChatServer.submitTask(eraseItemsTask);
        return CountGate.await(_items, spinWait);
    }

    /**
     * Maps the old/new pair to one event code and posts it with the contact that carries the data:
     * the new value for add and update, the old one for removal.
     */
    @Override
    protected void onItemUpdate(final Contact oldValue, final Contact newValue) {
        // Event codes: 196609 contact added, 196610 contact updated, 196611 contact removed.
        final int NOTIFY_WHAT;
        final Contact in;
        if (oldValue == null && newValue != null) {
            NOTIFY_WHAT = 196609;
            in = newValue;
        } else if (oldValue != null && newValue != null) {
            NOTIFY_WHAT = 196610;
            in = newValue;
        } else if (oldValue != null) {
            NOTIFY_WHAT = 196611;
            in = oldValue;
        } else {
            // Both values null has no event code, so it fails with an Error instead of posting.
            throw new Error("Oh no! This should not happen anyway!");
        }
        NotificationCenter.postNotification(NOTIFY_WHAT, in);
    }

    /**
     * Holder-class idiom: the JVM creates the instance once, on first use of
     * ContactDataSourceSingleton, under class-initialisation locking.
     */
    public static ContactDataSource getInstance() {return ContactDataSourceSingleton.INSTANCE;}

    ContactDataSource() {}

    static final class ContactDataSourceSingleton {
        static final ContactDataSource INSTANCE =
                new ContactDataSource();

        private ContactDataSourceSingleton() {}
    }

    /**
     * One named thread shared by the write and erase tasks; its looper is passed to each
     * ExternalTask.
     */
    static final class QueueThreadSingleton {
        public static final LazyHandlerThread INSTANCE =
                new LazyHandlerThread(ContactDataSource.class.getSimpleName() + "-queue-thread");

        private QueueThreadSingleton() {}
    }
}
