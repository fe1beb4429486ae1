/*
 * Shows a mood popup while a message image is held, and hides it when the touch ends or the finger
 * leaves the image.
 */
package com.soldavia.chat.presenter;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.presenter.adapters.ChatMessagesAdapter;

class MessageImageTouchListener implements ChatMessagesAdapter.OnMessageImageTouchListener {
    final ChatMessagingFragmentPresenter presenter;
    MessageImageTouchListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onMessageImageTouch(ChatMessage message, View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Keeps the view's bounds in its parent's coordinates for later MOVE checks.
                presenter.moodRect = new Rect(view.getLeft(), view.getTop(),
                        view.getRight(), view.getBottom());
                presenter.showMoodPopup(message, view.getRootView());
                break;
            }
            // ACTION_UP has no body and falls through to ACTION_CANCEL, so both dismiss the popup.
            case MotionEvent.ACTION_UP: {
            }
            case MotionEvent.ACTION_CANCEL: {
                presenter.dismissMoodPopup();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Event coordinates are relative to the view, so adding its left and top puts them
                // in moodRect's frame. With bounds from 100,50 to 300,150, a touch at x 250
                // becomes 350 and dismisses the popup.
                if (!presenter.moodRect.contains(view.getLeft() + (int) event.getX(),
                        view.getTop() + (int) event.getY())) {
                    presenter.dismissMoodPopup();
                }
                break;
            }
        }
    }
}
