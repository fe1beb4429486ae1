/*
 * Click handler for the second attachment button that keeps the two attachment panels exclusive.
 * If the first panel is open, it is closed and the second is opened. If the second is open, it is
 * closed. Otherwise the second is opened.
 */
package com.soldavia.chat.ui.fragments;

import android.view.View;

class SecondAttachmentsToggle implements View.OnClickListener {

    //===========================================================
    // Fields
    //===========================================================
    final ChatMessagingFragment fragment;

    //===========================================================
    // Constructors
    //===========================================================
    SecondAttachmentsToggle(ChatMessagingFragment fragment) {
        this.fragment = fragment;
    }

    //===========================================================
    // Methods for/from SuperClass/Interfaces
    //===========================================================
    @Override
    public void onClick(View v) {

        if (fragment.isFirstGroupOfAttachmentsContainerActive) {
            fragment.hideFirstAttachmentsContainer();
        } else if (fragment.isSecondGroupOfAttachmentsContainerActive) {
            fragment.hideSecondAttachmentsContainer();
            return;
        }
        // Opening still depends on a usable connection, so the first panel can close while the
        // second stays shut.
        fragment.showSecondAttachmentsContainer();
    }
}
