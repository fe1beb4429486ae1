package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.ChatActivity;

class ChatMessagingFragmentPresenter$4$1 implements PresenterBase$ContextAccessor<ChatActivity> {
    final ChatMessagingFragmentPresenter$4 serverTask;

    ChatMessagingFragmentPresenter$4$1(ChatMessagingFragmentPresenter$4 serverTask) {
        this.serverTask = serverTask;
    }

    /**
     * runOnUiThread runs the toast at once when already on the UI thread, and otherwise posts it
     * there.
     */
    @Override
    public void takeContext(ChatActivity activity) {
        activity.runOnUiThread(new ChatMessagingFragmentPresenter$4$1$1(this, activity));
    }
}
