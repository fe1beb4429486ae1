/*
 * Click handler for the first attachment button that keeps the two attachment panels exclusive. If
 * the second panel is open, it is closed and the first is opened. If the first is open, it is
 * closed. Otherwise the first is opened.
 */
package com.soldavia.chat.ui.fragments;

import android.view.View;

class FirstAttachmentsToggle implements View.OnClickListener {

    //===========================================================
    // Fields
    //===========================================================
    final ChatMessagingFragment fragment;

    //===========================================================
    // Constructors
    //===========================================================
    FirstAttachmentsToggle(ChatMessagingFragment fragment) {
        this.fragment = fragment;
    }

    //===========================================================
    // Methods for/from SuperClass/Interfaces
    //===========================================================
    @Override
    public void onClick(View v) {

        if (fragment.isSecondGroupOfAttachmentsContainerActive) {
            fragment.hideSecondAttachmentsContainer();
        } else if (fragment.isFirstGroupOfAttachmentsContainerActive) {
            fragment.hideFirstAttachmentsContainer();
            return;
        }
        // Opening still depends on a usable connection, so the second panel can close while the
        // first stays shut.
        fragment.showFirstAttachmentsContainer();
    }
}
