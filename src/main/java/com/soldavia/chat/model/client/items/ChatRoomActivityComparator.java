/*
 * Orders chat rooms newest activity first. Each room's key is the timestamp of its first message,
 * or its last update timestamp when it has no messages, and the larger key sorts earlier.
 */
package com.soldavia.chat.model.client.items;

import java.util.Comparator;

final class ChatRoomActivityComparator implements Comparator<ChatRoom> {
    @Override
    public int compare(ChatRoom lhs, ChatRoom rhs) {
        long lhsLastMessageTimestamp = !rhs.getChatRoomMessages().isEmpty()
                ? rhs.getChatRoomMessages().get(0).getTimestamp()
                : rhs.getLastUpdateEventTimestamp();

        long rhsLastMessageTimestamp = !lhs.getChatRoomMessages().isEmpty()
                ? lhs.getChatRoomMessages().get(0).getTimestamp()
                : lhs.getLastUpdateEventTimestamp();

        long compareValue = lhsLastMessageTimestamp - rhsLastMessageTimestamp;
        return lhsLastMessageTimestamp == rhsLastMessageTimestamp || compareValue == 0
                ? 0
                : compareValue > 0 ? 1 : -1;
    }
}
