package com.soldavia.chat.presenter;

import android.widget.Toast;

import com.soldavia.chat.ui.activities.ChatActivity;

class ChatMessagingFragmentPresenter$4$1$1 implements Runnable {
    final ChatMessagingFragmentPresenter$4$1 accessor;
    final ChatActivity context;

    ChatMessagingFragmentPresenter$4$1$1(ChatMessagingFragmentPresenter$4$1 accessor, ChatActivity activity) {
        this.accessor = accessor;
        context = activity;
    }

    /**
     * Duration 0 is Toast.LENGTH_SHORT. The activity passed in supplies the context.
     */
    @Override
    public void run() {
        Toast.makeText(context, 2131100240, 0).show();
    }
}
