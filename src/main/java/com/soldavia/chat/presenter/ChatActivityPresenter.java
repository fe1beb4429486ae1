/*
 * Presenter for ChatActivity; its notification handler has an empty body, so each notification
 * message it receives is ignored here.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.ChatActivity;

public class ChatActivityPresenter extends SoldaviaActivityPresenter<ChatActivity> {
    public ChatActivityPresenter(ChatActivity activity) {
        super(activity);
    }

    @Override
    public void handleNotificationMessage(int conversationType, int what, int code, Object message) {

    }
}
