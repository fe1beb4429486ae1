/*
 * Closes the presenter's host activity when any dialog button is pressed. Which button was pressed
 * is ignored, and the dialog is not dismissed explicitly.
 */
package com.soldavia.chat.presenter;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final ChatMessagingFragmentPresenter presenter;
    FinishActivityClickListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        presenter.getContext().finish();
    }
}
