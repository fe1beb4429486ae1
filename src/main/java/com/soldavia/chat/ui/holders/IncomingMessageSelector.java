package com.soldavia.chat.ui.holders;

import com.soldavia.chat.model.client.items.ChatMessage;
import com.synolin.utilities.common.Selector;

/**
 * Selects messages counted as unread: non-null, sender type 1, and delivery state other than 4.
 */
class IncomingMessageSelector implements Selector<ChatMessage> {

    final ConversationsEntryHolder ctx;
    IncomingMessageSelector(ConversationsEntryHolder ctx) {
        this.ctx = ctx;
    }

    /***
     * The general selection method.
     *
     * @param x The source.
     * @return   True if and only if the source shall be selected.
     */
    @Override
    public boolean select(ChatMessage x) {
        return (
                x != null &&
                        x.getDeliveryState() != 4 &&
                        x.getSenderType() == 1
        );
    }
}
