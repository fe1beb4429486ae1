/*
 * Hides the message features widget on click, using GONE so it also gives up its layout space.
 * When the presenter has no view attached, the click does nothing.
 */
package com.soldavia.chat.presenter;

import android.view.View;

class HideMessageFeaturesClickListener implements View.OnClickListener {
    final ChatMessagingFragmentPresenter presenter;
    HideMessageFeaturesClickListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if(presenter.getView() != null){
            presenter.getView().getMessageFeaturesWidget().setVisibility(View.GONE);
        }
    }
}
