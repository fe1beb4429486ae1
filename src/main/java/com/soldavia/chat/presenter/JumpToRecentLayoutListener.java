/*
 * Runs once, on the first global layout of the message list. It scrolls the view to the most
 * recent message, unregisters itself, and marks the list as initialized, which lets
 * MessagesScrollListener start loading older messages.
 */
package com.soldavia.chat.presenter;

import android.view.ViewTreeObserver;
import android.widget.ListView;

class JumpToRecentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatMessagingFragmentPresenter presenter;
    final ListView messagesDisplay;

    JumpToRecentLayoutListener(ChatMessagingFragmentPresenter presenter, final ListView list){
        this.presenter = presenter;
        this.messagesDisplay = list;
    }

    @Override
    public void onGlobalLayout() {
        if(presenter.getView()!=null) {
            presenter.getView().jumpToRecentMessage();
        }
        // The removal method was renamed in API 16, so older devices use the deprecated name.
        // Removal happens even when no view is attached.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            messagesDisplay.getViewTreeObserver().removeOnGlobalLayoutListener(JumpToRecentLayoutListener.this);
        } else {
            //noinspection deprecation
            messagesDisplay.getViewTreeObserver().removeGlobalOnLayoutListener(JumpToRecentLayoutListener.this);
        }
        presenter.isListInitialized = true;
    }
}
