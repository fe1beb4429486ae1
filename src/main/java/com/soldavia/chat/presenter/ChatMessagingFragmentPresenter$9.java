package com.soldavia.chat.presenter;

import com.soldavia.chat.model.remote.XMPPChatServer;

class ChatMessagingFragmentPresenter$9 implements Runnable {
    final ChatMessagingFragmentPresenter presenter;

    ChatMessagingFragmentPresenter$9(ChatMessagingFragmentPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Replays the current connection state through the notification handler, with id 65537 and no
     * payload object.
     */
    @Override
    public void run() {
        presenter.handleNotificationMessage(65537, XMPPChatServer.getInstance().getConnectionState(), 0, null);
    }
}
