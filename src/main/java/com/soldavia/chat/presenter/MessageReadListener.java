/*
 * Marks a message as read when the adapter reports it seen. It converts the message to a Smack
 * packet, sends a read-state packet, stores the update through ChatRoomDataSource and starts the
 * widget service to refresh the unread count.
 */
package com.soldavia.chat.presenter;

import android.content.Intent;

import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.providers.SoldaviaWidgetProvider;
import com.soldavia.chat.components.services.SoldaviaWidgetUpdateService;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.presenter.adapters.ChatMessagesAdapter;

class MessageReadListener implements ChatMessagesAdapter.OnMessageReadListener {
    final ChatMessagingFragmentPresenter presenter;
    MessageReadListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public boolean onMessageRead(ChatMessage message) {
        boolean messageUpdated = false;

        org.jivesoftware.smack.packet.Message xmppMessage = new org.jivesoftware.smack.packet.Message();
        // A message that cannot be converted is left untouched, and the method returns false.
        if (message.convertTo(xmppMessage)) {
            // Senders whose address contains "supservice" get no read packet, though the stored
            // message is still updated.
            if (!message.getSender().contains("supservice")) {
                XMPPChatServer.sendPacket(XMPPChatServer.getUpdateStateMessage(xmppMessage, ChatMessage.DeliveryState.read));
            }
            messageUpdated = ChatRoomDataSource.getInstance().updateMessage(
                    presenter.getChatRoomJid(), message, true
            );
            // Without a context no widget refresh is started. The returned value reflects only the
            // stored update.
            if (presenter.getContext() != null) {
                Intent intent = new Intent(presenter.getContext(), SoldaviaWidgetUpdateService.class);
                SoldaviaWidgetProvider.addExtraUnreadMessagesCount(intent);
                presenter.getView().getHostActivity().startService(intent);
            }
        }

        return messageUpdated;
    }
}
