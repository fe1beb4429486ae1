/*
 * Orders chat rooms by last update timestamp, smallest first, and rooms with equal timestamps
 * compare as equal. Example: a room at 5 sorts before one at 9.
 */
package com.soldavia.chat.model.client.items;

import java.util.Comparator;

final class ChatRoomReverseUpdateComparator implements Comparator<ChatRoom> {
    @Override
    public int compare(ChatRoom lhs, ChatRoom rhs) {
        long lhsLastUpdateTimestamp = rhs.getLastUpdateEventTimestamp();
        long rhsLastUpdateTimestamp = lhs.getLastUpdateEventTimestamp();

        long compareValue = rhsLastUpdateTimestamp - lhsLastUpdateTimestamp;
        return lhsLastUpdateTimestamp == rhsLastUpdateTimestamp || compareValue == 0
                ? 0
                : compareValue > 0 ? 1 : -1;
    }
}
