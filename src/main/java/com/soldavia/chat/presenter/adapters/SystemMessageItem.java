/*
 * Shows a system message (sender type 2) as one line of text, reusing the date section layout and
 * holder. On each bind, a message still in delivery state 0 first moves to state 4 and is reported
 * to the adapter's read listener, which may trigger a redraw.
 */
package com.soldavia.chat.presenter.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.ui.holders.ChatDateSectionItemHolder;
import com.soldavia.chat.ui.holders.ChatMessageGroupItemHolder;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

class SystemMessageItem implements ListRow<ChatMessage> {
    private final ChatMessage chatMessage;
    final ChatMessagesAdapter adapter;

    SystemMessageItem(ChatMessagesAdapter adapter, ChatMessage item) {
        this.adapter = adapter;
        chatMessage = item;
    }

    @Override
    public ChatMessage getData() {
        return chatMessage;
    }

    @Override
    public int getViewType() {
        return ChatMessagesAdapter.VIEW_TYPE_CHAT_MESSAGE_SYSTEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage item = getData();

        assert item != null;

        // The state changes before the listener runs, so the redraw the listener may request binds
        // a message already at 4 and does not report it again.
        if (item.getSenderType() == 2 && item.getDeliveryState() == 0) {
            item.setDeliveryState(4);
            if (this.adapter.messageReadListener.onMessageRead(item)) {
                this.adapter.notifyDataSetChangedInternal();
            }
        }
        if (convertView == null) {
            convertView = this.adapter.dateHolderViewCreator.create(parent);
        }
        ChatDateSectionItemHolder holder = ChatMessageGroupItemHolder.retrieve(convertView, position);
        holder.title.setText(item.getText());

        return convertView;
    }
}
