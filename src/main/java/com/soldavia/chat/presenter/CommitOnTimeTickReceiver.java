/*
 * Each broadcast this receiver gets calls commit on the presenter's message adapter. The
 * broadcast's intent and context are ignored, and the constructor's context goes only to the base
 * receiver.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.content.Intent;

import com.soldavia.chat.components.receivers.TimeTickReceiver;

class CommitOnTimeTickReceiver extends TimeTickReceiver {
    final ChatMessagingFragmentPresenter presenter;

    CommitOnTimeTickReceiver(ChatMessagingFragmentPresenter presenter, Context context){
        super(context);
        this.presenter = presenter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        presenter.chatMessagesAdapter.commit();
    }
}
