package com.soldavia.chat.presenter;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ChatMessagingFragmentPresenter$ChatMessageInputManager$1 implements GestureDetector.OnGestureListener {
    final ChatMessagingFragmentPresenter$ChatMessageInputManager manager;
    final ChatMessagingFragmentPresenter presenter;

    ChatMessagingFragmentPresenter$ChatMessageInputManager$1(
            ChatMessagingFragmentPresenter$ChatMessageInputManager manager,
            ChatMessagingFragmentPresenter presenter) {
        this.manager = manager;
        this.presenter = presenter;
    }

    /**
     * Returning false leaves the text field's own touch handling in place.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean handled = true;
        // A mostly horizontal fling to the right restores the last entered message
        if (velocityX > Math.abs(2.0F * velocityY)) {
            manager.presenter.enterLastMessageText(true);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * Hides the extra layouts but returns false, so the tap still reaches the field.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        manager.presenter.hideAllExtraLayouts();
        return false;
    }
}
