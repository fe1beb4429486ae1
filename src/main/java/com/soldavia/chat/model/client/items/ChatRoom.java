/*
 * Holds one chat room's metadata as a row of the chat_rooms table keyed by room JID, together with
 * in-memory member and message lists that are not columns. A room is filled from a
 * service-discovery item through checkoutFrom or copied with fill and copy. setRoomJid both
 * normalizes sup-service JIDs and derives the conversation type that the display-name and opponent
 * lookups branch on. Ordering uses the last update timestamp, which the one-argument
 * setLastUpdateEventAndUpdateTimestamp advances only for certain UpdateEvent kinds. Display
 * helpers read the cached profile from ProfileDataSource to tell the current user apart from the
 * other members.
 */
package com.soldavia.chat.model.client.items;

import com.soldavia.chat.constants.ApplicationConstants;
import android.text.TextUtils;

import com.database.Column;
import com.database.Table;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.Copyable;
import com.soldavia.chat.model.Copyable.Factory;
import com.soldavia.chat.model.Originating;
import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.model.util.XMPPHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smackx.packet.DiscoverItems;

/**
 * Это хранилище метаданных о комнате.
 */
@Table(name = "chat_rooms", primaryKeys = {"roomJid"})
public class ChatRoom implements Copyable, Originating<DiscoverItems.Item>, DataSource.Distinct<String>, Comparable<ChatRoom> {
    // Returned by getDisplayName when a dialog room has no member other than the current user.
    public static final String CONSTANT_UNDEFINED = "undefined";

    public static final int STATE_VISIBLE = 0;
    public static final int STATE_HIDDEN = 1;

    public static final int CONVERSATION_TYPE_DIALOG = 0;
    public static final int CONVERSATION_TYPE_CONFERENCE = 1;
    public static final int CONVERSATION_TYPE_DIALOG_WITH_SUPFRIEND = 2;

    public static final String DIALOG_PREFIX = "dialog_";

    public static final int DISPLAY_USERNAMES_AMOUNT = 3;

    public static final String SUP_ROOM_RESOURCE = "/suproom";

    // Orders rooms newest activity first, using the first message's timestamp or, for a room with
    // no messages, the last update timestamp.
    public static final Comparator<ChatRoom> COMPARATOR = new ChatRoomActivityComparator();

    // Orders rooms by last update timestamp, smallest first.
    public static final Comparator<ChatRoom> COMPARATOR_REVERSE = new ChatRoomReverseUpdateComparator();

    // False for a null or empty room type. Otherwise true for any type with the "sup" prefix,
    // which covers every ChatRoom.Types value.
    public boolean isSupChat() {
        return !TextUtils.isEmpty(roomType)
                && roomType.startsWith("sup");
    }

    // Not a column: only setRoomJid recomputes it, so it stays 0 (CONVERSATION_TYPE_DIALOG) on a
    // room whose JID was never set through that setter.
    private int conversationType;

    public int getConversationType() {
        return conversationType;
    }

    @Column
    private String roomJid;

    @Column
    private String name;

    @Column
    private String roomType;

    @Column
    private String members;

    @Column
    private String myMoodImage;

    @Column
    private String myMoodText;

    @Column
    private String roomAva;

    private List<ChatRoomMember> chatRoomMembers = new ArrayList<>(0);

    private List<ChatMessage> chatRoomMessages = new ArrayList<>(0);

    @Column(type = "integer")
    private int state;

    @Column(type = "integer")
    int securityLevel = 0;

    // Sort key for compareTo and both comparators; setLastUpdateEventTimestamp stores -1 in place
    // of 0.
    @Column(type = "integer")
    private long lastUpdateEventTimestamp;

    // Not persisted; only its timestamp is kept in the column above.
    private UpdateEvent lastUpdateEvent;

    // The sup-service check runs first, so a JID such as dialog_xsupservice counts as a sup-friend
    // dialog rather than a plain dialog. Any other JID starting with dialog_ is a dialog, and
    // everything else is a conference. roomJid must be non-null.
    private void updateConversationType() {
        if(roomJid.contains("supservice")){
            conversationType = CONVERSATION_TYPE_DIALOG_WITH_SUPFRIEND;
        } else if (roomJid.startsWith(DIALOG_PREFIX)) {
            conversationType = CONVERSATION_TYPE_DIALOG;
        } else {
            conversationType = CONVERSATION_TYPE_CONFERENCE;
        }
    }

    public String getRoomJid() {
        // Sup-service JIDs on the server host are kept with the "/supfriend" resource instead
        if(roomJid.contains("supservice") && roomJid.contains("@" + ApplicationConstants.serverAddress())) {
            // Writes the rewritten JID back into the field, so a raw JID stored without going
            // through setRoomJid is normalized on first read; the conversation type is not
            // recomputed here.
            roomJid = roomJid.replaceAll("@" + ApplicationConstants.serverAddress(), "/supfriend");
        }
        return roomJid;
    }

    // Example: with server address h, "xsupservice@h" is stored as "xsupservice/supfriend". A null
    // argument fails with NullPointerException from contains.
    public void setRoomJid(String roomJid) {
        if(roomJid.contains("supservice") && roomJid.contains("@" + ApplicationConstants.serverAddress())) {
            this.roomJid = roomJid.replaceAll("@" + ApplicationConstants.serverAddress(), "/supfriend");
        } else {
            this.roomJid = roomJid;
        }
        // Must follow the assignment because the type is derived from the normalized JID.
        updateConversationType();
    }

    // Returns "" for a null type but null for any unrecognized type, so callers must handle both;
    // all three suplist variants map to Broadcast.
    public static String roomTypeToDisplayString(String roomType) {
        String title = "";
        if (roomType == null) {
            return "";
        } else {
            switch (roomType) {
                case ("suplist"): title = "Broadcast"; break;
                case "supgroup": title = "supGroup"; break;
                case "supevent": title = "supEvent"; break;
                case "suplist_strict":
                case "suplist_facile": title = "Broadcast"; break;
                default: title = null; break;
            }
            return title;
        }
    }

    public String getName(){
        return name;
    }
    public void setName(String name){
        this.name = name;
    }

    public String getRoomType(){
        return roomType;
    }
    public void setRoomType(String roomType){
        this.roomType = roomType;
    }

    public String getMembers(){
        return members;
    }
    public void setMembers(String members){
        this.members = members;
    }

    public String getMyMoodImage() {
        return myMoodImage;
    }
    public void setMyMoodImage(String myMoodImage) {
        this.myMoodImage = myMoodImage;
    }

    public String getMyMoodText() {
        return myMoodText;
    }
    public void setMyMoodText(String myMoodText) { this.myMoodText = myMoodText;
    }

    public String getRoomAva(){
        return roomAva;
    }
    public void setRoomAva(String roomAva){
        this.roomAva = roomAva;
    }

    public List<ChatRoomMember> getChatRoomMembers(){
        return chatRoomMembers;
    }
    // Null is replaced by a fresh empty list; together with the non-null initial value, this keeps
    // the getter from ever returning null.
    public void setChatRoomMembers(List<ChatRoomMember> chatRoomMembers){
        this.chatRoomMembers = chatRoomMembers == null
                ? new ArrayList<ChatRoomMember>(0)
                : chatRoomMembers;
    }

    public List<ChatMessage> getChatRoomMessages(){
        return chatRoomMessages;
    }
    // Same null-to-empty rule as the member list.
    public void setChatRoomMessages(List<ChatMessage> chatRoomMessages){
        this.chatRoomMessages = chatRoomMessages == null
                ? new ArrayList<ChatMessage>(0)
                : chatRoomMessages;
    }

    public int getState(){
        return state;
    }
    public void setState(int state){
        this.state = state;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public long getLastUpdateEventTimestamp() {
        return lastUpdateEventTimestamp;
    }

    public void setLastUpdateEventTimestamp(long lastUpdateEventTimestamp) {
        // Example: an unset timestamp of 0 is stored as -1 and sorts before every positive
        // timestamp in compareTo.
        this.lastUpdateEventTimestamp = lastUpdateEventTimestamp == 0 ? -1 : lastUpdateEventTimestamp;
    }

    public UpdateEvent getLastUpdateEvent() {
        return lastUpdateEvent;
    }

    // Always replaces the event, even with null. The timestamp moves to the event's own time only
    // when the caller asks for it and the event is non-null; otherwise the old timestamp stays.
    public void setLastUpdateEventAndUpdateTimestamp(UpdateEvent lastUpdateEvent, boolean shouldOverwriteLastUpdateTimestamp) {
        setLastUpdateEvent(lastUpdateEvent);

        if (shouldOverwriteLastUpdateTimestamp && lastUpdateEvent != null) {
            assert lastUpdateEvent != null;
            setLastUpdateEventTimestamp(lastUpdateEvent.getEventTimestamp());
        }
    }

    // Lets shouldOverwriteLastUpdateTimestamp decide, so events such as ID_ROOM_NAME_UPDATED or
    // ID_MESSAGES_READ are recorded without changing the room's place in timestamp order.
    public void setLastUpdateEventAndUpdateTimestamp(UpdateEvent lastUpdateEvent) {
        setLastUpdateEvent(lastUpdateEvent);

        if (shouldOverwriteLastUpdateTimestamp(lastUpdateEvent)) {
            assert lastUpdateEvent != null;
            setLastUpdateEventTimestamp(lastUpdateEvent.getEventTimestamp());
        }
    }

    public void setLastUpdateEvent(UpdateEvent lastUpdateEvent) {
        this.lastUpdateEvent = lastUpdateEvent;
    }

    private boolean shouldOverwriteLastUpdateTimestamp(UpdateEvent event) {
        return event != null &&
                (event.getEventId() == UpdateEvent.ID_MESSAGES_ADDED ||
                 event.getEventId() == UpdateEvent.ID_MEMBER_ADDED ||
                 event.getEventId() == UpdateEvent.ID_MEMBER_REMOVED ||
                 event.getEventId() == UpdateEvent.ID_ROOM_LOADED);
    }

    // Copies JID, name, type, avatar, state, event and timestamp. The JID goes through setRoomJid,
    // so the conversation type is derived again, and the timestamp goes through its setter, so 0
    // arrives as -1. Members and messages are placed in new lists that hold the same objects. The
    // members string, mood fields and security level keep their values on this instance.
    public ChatRoom fill(ChatRoom that) {
        this.setRoomJid(that.getRoomJid());
        this.setName(that.getName());
        this.setRoomType(that.getRoomType());
        this.setRoomAva(that.getRoomAva());
        this.setState(that.getState());
        this.setLastUpdateEvent(that.getLastUpdateEvent());
        this.setLastUpdateEventTimestamp(that.getLastUpdateEventTimestamp());
        this.setChatRoomMembers(that.getChatRoomMembers() != null ? new ArrayList<>(that.getChatRoomMembers()) : null);
        this.setChatRoomMessages(that.getChatRoomMessages() != null ? new ArrayList<>(that.getChatRoomMessages()) : null);

        return this;
    }

    @Override
    public ChatRoom copy(boolean fullCopy) {
        // The fullCopy flag has no effect here; both overloads produce the same fill-based copy.
        return Factory.createInstanceOf(this).fill(this);
    }

    @Override
    public ChatRoom copy() {
        return copy(false);
    }

    // Identity is the normalized room JID alone, and hashCode uses the same value, so equal rooms
    // hash alike in sets and maps.
    protected boolean equals(ChatRoom that) {
        return that != null && getRoomJid().equals(that.getRoomJid());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatRoom ? equals((ChatRoom) o) : super.equals(o);
    }

    @Override
    public int hashCode() {
        return getRoomJid() != null ? getRoomJid().hashCode() : super.hashCode();
    }

    @Override
    public String getDistinctAttribute() {
        // Returns the field as stored, without the sup-service rewrite that getRoomJid applies.
        return roomJid;
    }

    @Override
    public boolean checkoutFrom(DiscoverItems.Item entity) {
        // The item's node carries the last update timestamp; fall back to the current time if it is not a number.
        long lastTimestamp;
        try {
            lastTimestamp = Long.parseLong(entity.getNode());
        } catch (NumberFormatException n) {
            lastTimestamp = Calendar.getInstance().getTimeInMillis();
        }

        // ID_ROOM_LOADED is one of the ids that move the timestamp, so the room's timestamp
        // becomes lastTimestamp. Example: a node of "12345" gives timestamp 12345, and a node of
        // "abc" gives the current time.
        UpdateEvent lastUpdate = new UpdateEvent(UpdateEvent.ID_ROOM_LOADED, null, lastTimestamp);

        setLastUpdateEventAndUpdateTimestamp(lastUpdate);

        setRoomJid(entity.getEntityID());
        setName(entity.getName());
        setRoomType(entity.getRoomType());
        setRoomAva(entity.getAvatar());
        setMembers(entity.getMembers());
        setMyMoodImage(entity.getMoodImage());
        setMyMoodText(entity.getMoodText());

        // Always reports success; a failure appears only as an exception thrown by the setters.
        return true;
    }

    @Override
    public int compareTo(ChatRoom another) {
        // Ascending by last update timestamp: a room with -1 sorts before one with 100.
        long compareValue = this.getLastUpdateEventTimestamp() - another.getLastUpdateEventTimestamp();
        return compareValue > 0 ? 1 : compareValue < 0 ? -1 : 0;
    }

    // Compares the cached profile's full JID with each member's. When the current user is not a
    // member it throws Error, which catch blocks for Exception do not intercept. Needs a cached
    // profile.
    public ChatRoomMember getCurrentUser() {
        Profile profile = ProfileDataSource.getInstance().getCachedProfile();
        String fullJid = profile.getFullJid();

        for (ChatRoomMember member : getChatRoomMembers()) {
            if (member.getFullJid().equals(fullJid)) {
                return member;
            }
        }

        throw new Error("Oh no! This room shouldn't exist!");
    }

    // Example: for room "dialog_annbob" and own short JID "ann@h" on server h, stripping the
    // prefix gives "annbob", and removing "ann" returns "bob". Throws Error for conference rooms
    // and when nothing is left.
    public String getOpponent(){
        if(getConversationType() == CONVERSATION_TYPE_CONFERENCE) throw new Error("Oh no! This is just for dialog!");
        String opponent = this.roomJid.replace(DIALOG_PREFIX, "");
        opponent = opponent.replace(ProfileDataSource.getInstance().getCachedProfile().getShortJid().replace("@" + ApplicationConstants.serverAddress(), ""), "");
        if(TextUtils.isEmpty(opponent)){
            throw new Error("Oh no! This room shouldn't exist!");
        }
        return opponent;
    }

    // Falls back in this order: the room name. For dialogs, the other member's contact full name;
    // then, in sup-friend dialogs, the nickname or JID username; in plain dialogs, the contact's
    // phone, "no phone number" for a contact without one, or the nickname or JID username when no
    // contact is cached. CONSTANT_UNDEFINED when no other member exists. For conferences, the
    // first member names.
    public String getDisplayName() {
        final String displayName;

        if (TextUtils.isEmpty(getName())) {
            if (getChatRoomMembers() != null
                    && (getConversationType() == CONVERSATION_TYPE_DIALOG || CONVERSATION_TYPE_DIALOG_WITH_SUPFRIEND == getConversationType())) {
                ChatRoomMember opponent = null;
                for (ChatRoomMember member : getChatRoomMembers()) {
                    // getCurrentUser runs on every pass and throws Error when the current user is
                    // absent, so such a dialog fails here instead of falling back.
                    if (!getCurrentUser().equals(member)) {
                        opponent = member;
                        break;
                    }
                }
                if (opponent != null) {
                    final Contact contact = ContactDataSource.getInstance().getCachedItem(opponent.getFullJid());
                    if (contact != null && !TextUtils.isEmpty(contact.getFullName())) {
                        displayName = contact.getFullName();
                    } else {
                        if (getConversationType() == CONVERSATION_TYPE_DIALOG_WITH_SUPFRIEND){
                            if (TextUtils.isEmpty(opponent.getNickname())) {
                                displayName = XMPPHelper.getUsernameFromJid(opponent.getShortJid());
                            } else {
                                displayName = opponent.getNickname();
                            }
                        } else {
                            if (contact != null) {
                                if (TextUtils.isEmpty(contact.getPhone())) {
                                    displayName = "no phone number";
                                } else {
                                    displayName = contact.getPhone();
                                }
                            } else {
                                if (TextUtils.isEmpty(opponent.getNickname())) {
                                    displayName = XMPPHelper.getUsernameFromJid(opponent.getShortJid());
                                } else {
                                    displayName = opponent.getNickname();
                                }
                            }
                        }
                    }
                } else {
                    displayName = ChatRoom.CONSTANT_UNDEFINED;
                }
            } else {
                displayName = getFirstUsersNames(DISPLAY_USERNAMES_AMOUNT);
            }
        } else {
            displayName = getName();
        }
        return displayName;
    }

    // Joins other members' nicknames, skipping the current user, and stops after count - 1 names.
    // size - 2 is the position of the last other member when the current user is in the list.
    // Example: with count 3, members me, A, B, C, D give "A,B...", and members me, A, B give
    // "A,B".
    public String getFirstUsersNames(int count) {
        String names;
        if (getChatRoomMembers() != null) {
            Profile currentUser = ProfileDataSource.getInstance().getCachedProfile();
            StringBuilder namesBuilder = new StringBuilder();
            int messsegesCount = 0;
            for (ChatRoomMember chatRoomUser : getChatRoomMembers()) {
                if (chatRoomUser.getFullJid().equals(currentUser.getFullJid())) {
                    continue;
                }
                if (messsegesCount < count - 2 && messsegesCount != getChatRoomMembers().size() - 2) {
                    namesBuilder.append(chatRoomUser.getNickname()).append(",");
                    messsegesCount++;
                } else {
                    namesBuilder.append(chatRoomUser.getNickname());
                    if (messsegesCount != getChatRoomMembers().size() - 2) {
                        namesBuilder.append("...");
                    }
                    break;
                }
            }
            names = namesBuilder.toString();

        } else {
            names = null;
        }
        return names;
    }

    // Orders the two JIDs so both participants derive the same name. Example: ("b@h", "a@h") swaps
    // to a then b and yields dialog_ followed by the usernames of a and b. Equal JIDs throw Error.
    public static String generateDialogName(String first, String second) {
        int compare = first.compareTo(second);
        if (compare == 0) {
            throw new Error("Forever alone chat rooms are not permitted!");
        } else if (compare > 0) {
            String swap = first;
            first = second;
            second = swap;
        }

        return String.format("%s%s%s", DIALOG_PREFIX,
                XMPPHelper.getUsernameFromJid(first, false), XMPPHelper.getUsernameFromJid(second, false));
    }

    public static String generateDialogWithSupFriendName(String support) {
        return support;
    }
    // A random UUID with its dashes removed (32 hex characters), then @ and the server address.
    public static String generateGroupRoomJid() {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        return uuid + "@" + ApplicationConstants.serverAddress();
    }

    // Same membership test as getCurrentUser, but returns false instead of throwing.
    public boolean imInRoom() {
        Profile profile = ProfileDataSource.getInstance().getCachedProfile();
        String fullJid = profile.getFullJid();

        boolean isByMessges = false;
        List<ChatRoomMember> list = getChatRoomMembers();
        for (ChatRoomMember member : list) {
            if (member.getFullJid().equals(fullJid)) {
                isByMessges = true;
                break;
            }
        }
        return isByMessges;
    }

    // toString gives the string stored in roomType; every value starts with sup, so isSupChat is
    // true for each.
    public enum Types {
        SUP_GROUP("supgroup"),
        SUP_EVENT("supevent"),
        SUP_LIST("suplist"),
        SUP_LIST_FACILE("suplist_facile"),
        SUP_LIST_STRICT("suplist_strict");

        private final String text;

        Types(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    // One change to a room: the id selects the kind, and eventObject carries any payload, typed by
    // the caller.
    public static final class UpdateEvent<T> {
        public static final int ID_ROOM_LOADED = 0;
        public static final int ID_ROOM_ADDED = 1;
        public static final int ID_ROOM_REMOVED = 2;
        public static final int ID_ROOM_NAME_UPDATED = 3;
        public static final int ID_MEMBER_ADDED = 4;
        public static final int ID_MEMBER_UPDATED = 5;
        public static final int ID_MEMBER_REMOVED = 6;
        public static final int ID_MEMBERS_LOADED = 7;
        public static final int ID_MESSAGES_ADDED = 8;
        public static final int ID_MESSAGES_LOADED = 9;
        public static final int ID_MESSAGES_UPDATED = 10;
        public static final int ID_MESSAGES_READ = 11;
        public static final int ID_MESSAGES_REMOVED = 12;
        public static final int ID_ROOM_STATE_CHANGED = 13;
        public static final int ID_MESSAGE_HISTORY_CLEARED = 14;
        public static final int ID_SECURITY_LEVEL_UPDATED = 15;
        public static final int ID_ROOM_TYPE_UPDATED = 16;
        public static final int ID_ROOM_AVA_UPDATED = 17;

        private final long eventTimestamp;
        private int eventId;
        private T eventObject;

        public UpdateEvent(int id, T eventObject, long eventTimestamp) {
            this.eventId = id;
            this.eventObject = eventObject;
            this.eventTimestamp = eventTimestamp;
        }

        /**
         * Stamps the event with the current time in milliseconds.
         */
        public UpdateEvent(int id, T eventObject) {
            this(id, eventObject, Calendar.getInstance().getTimeInMillis());
        }

        public int getEventId() {
            return eventId;
        }

        public T getEventObject() {
            return eventObject;
        }

        public long getEventTimestamp() {
            return eventTimestamp;
        }
    }
}
