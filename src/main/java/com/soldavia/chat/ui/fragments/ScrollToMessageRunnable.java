/*
 * Delayed scroll posted by FindConfirmClickListener. When run, it smoothly scrolls the fragment's
 * message list to the stored position.
 */
package com.soldavia.chat.ui.fragments;

class ScrollToMessageRunnable implements Runnable {
    final FindConfirmClickListener confirmListener;
    final int position;

    ScrollToMessageRunnable(FindConfirmClickListener confirmListener, int position) {
        this.confirmListener = confirmListener;
        this.position = position;
    }

    @Override
    public void run() {
        confirmListener.fragment.messagesList.smoothScrollToPosition(position);
    }
}
