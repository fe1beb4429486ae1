package com.soldavia.chat.model.client.items;

/**
 * toString returns the room type text exactly as stored in ChatRoom.roomType and matched by
 * roomTypeToDisplayString.
 */
public enum ChatRoom$Types {
    SUP_GROUP("supgroup"),
    SUP_EVENT("supevent"),
    SUP_LIST("suplist"),
    SUP_LIST_FACILE("suplist_facile"),
    SUP_LIST_STRICT("suplist_strict");

    private final String text;

    ChatRoom$Types(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
