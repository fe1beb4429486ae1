package com.soldavia.chat.model.client.items;

import java.util.Calendar;

/**
 * Event ids are plain ints compared by value. Only ROOM_LOADED, MEMBER_ADDED, MEMBER_REMOVED and
 * MESSAGES_ADDED move a room's timestamp through
 * ChatRoom.setLastUpdateEventAndUpdateTimestamp(event).
 */
public final class ChatRoom$UpdateEvent<T> {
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

    /**
     * Fixed at construction, so a room's timestamp reflects when the event was created, not when
     * it was applied.
     */
    private final long eventTimestamp;
    private int eventId;
    private T eventObject;

    public ChatRoom$UpdateEvent(int id, T eventObject, long eventTimestamp) {
        this.eventId = id;
        this.eventObject = eventObject;
        this.eventTimestamp = eventTimestamp;
    }

    /**
     * Stamps the event with the current wall-clock time in milliseconds.
     */
    public ChatRoom$UpdateEvent(int id, T eventObject) {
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
