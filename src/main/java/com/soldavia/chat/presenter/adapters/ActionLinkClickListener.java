/*
 * Click handler for an attachment row's action button. The adapter keeps one per holder and calls
 * setUp on every bind with the row's message and action id. A click passes both to the adapter's
 * attachment listener.
 */
package com.soldavia.chat.presenter.adapters;

import android.view.View;

import com.soldavia.chat.model.client.items.ChatAttachmentMessage;

class ActionLinkClickListener implements View.OnClickListener {
    final ChatMessagesAdapter adapter;
    private ChatAttachmentMessage attachment;
    private int actionId;

    ActionLinkClickListener(ChatMessagesAdapter adapter) {
        this.adapter = adapter;
    }

    public void setUp(ChatAttachmentMessage attachment, int actionId){
        this.attachment = attachment;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View v) {
        this.adapter.onAttachmentItemActionClickListener.onAttachmentItemActionClick(attachment, actionId);
    }
}
