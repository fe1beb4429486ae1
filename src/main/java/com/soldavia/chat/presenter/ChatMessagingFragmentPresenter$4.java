package com.soldavia.chat.presenter;

import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.remote.XMPPChatServerBase$ServerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * Server task that sends a prepared delete message and then clears the local history of the
 * current room.
 */
class ChatMessagingFragmentPresenter$4 extends XMPPChatServerBase$ServerTask {
    final Message deleteMessage;
    final ChatMessagingFragmentPresenter presenter;

    ChatMessagingFragmentPresenter$4(ChatMessagingFragmentPresenter presenter,
            String taskName, Message deleteMessage) {
        super(taskName);
        this.presenter = presenter;
        this.deleteMessage = deleteMessage;
    }

    /**
     * Without a connection nothing is sent or cleared. Only a toast is shown.
     */
    @Override
    public void onNotConnected(XMPPConnection connection) {
        presenter.performOnContext(new ChatMessagingFragmentPresenter$4$1(this));
    }

    @Override
    public void perform(XMPPConnection connection) {
        // If sending throws, the next line is skipped and the local history stays.
        connection.sendPacket(deleteMessage);
        ChatRoomDataSource.getInstance().clearChatRoomHistory(presenter.getChatRoomJid(),
                ProfileDataSource.getInstance().getCachedProfile().getFullJid());
    }
}
