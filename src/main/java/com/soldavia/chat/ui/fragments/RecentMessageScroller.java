/*
 * Size-change listener that ChatMessagingFragment puts on its message list. Whatever the old and
 * new sizes, every resize makes the list jump without animation to its last row through
 * jumpToRecentMessage. The four size arguments are not used.
 */
package com.soldavia.chat.ui.fragments;

import com.soldavia.chat.ui.widgets.extensions.OnSizeChangedExtension;

class RecentMessageScroller implements OnSizeChangedExtension.Listener {
    //===========================================================
    // Fields
    //===========================================================
    final ChatMessagingFragment fragment;

    //===========================================================
    // Constructors
    //===========================================================
    RecentMessageScroller(ChatMessagingFragment fragment) {
        this.fragment = fragment;
    }

    //===========================================================
    // Methods for/from SuperClass/Interfaces
    //===========================================================
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        fragment.jumpToRecentMessage();
    }
}
