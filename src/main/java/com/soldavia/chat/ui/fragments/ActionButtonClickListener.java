/*
 * Routes clicks on the chat action bar's menu buttons to the owning ChatMessagingFragment. The
 * regular chat menu button opens the chat popup, and the sup chat menu button opens the sup popup.
 * Any other button id falls through to the base OnActionButtonPressedListener behaviour.
 * ChatMessagingFragment.onRoomInitialized installs one instance on its action bar handle,
 * whichever of the two layouts it added.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.holders.ActionBarHolder;

class ActionButtonClickListener extends ActionBarHolder.OnActionButtonPressedListener {
    //===========================================================
    // Fields
    //===========================================================
    final ChatMessagingFragment fragment;

    //===========================================================
    // Constructors
    //===========================================================
    ActionButtonClickListener(ChatMessagingFragment fragment) {
        this.fragment = fragment;
    }

    //===========================================================
    // Methods for/from SuperClass/Interfaces
    //===========================================================
    @Override
    public void actionButtonClick(Activity a, View actionButton, int actionButtonId) {
        switch (actionButtonId) {
            case R.id.menuChatAction:
                fragment.showMenuPopupChat(actionButton);
                break;

            case R.id.menuChatSupAction:
                fragment.showMenuPopupChatWhitSup(actionButton);
                break;

            default:
                // Ids other than the two menu buttons are left to the parent class's handling, so
                // this class only adds cases and never blocks the default ones.
                super.actionButtonClick(a, actionButton, actionButtonId);
        }
    }
}
