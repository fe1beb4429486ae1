package com.soldavia.chat.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.soldavia.chat.ui.fragments.ChatMessagingFragment;

class ChatMessagingFragmentPresenter$8 extends ChatMessagingFragmentPresenter$ChatMessageInputManager {
    final ChatMessagingFragmentPresenter presenter;

    ChatMessagingFragmentPresenter$8(ChatMessagingFragmentPresenter presenter,
            Context context) {
        super(presenter, context);
        this.presenter = presenter;
    }

    /**
     * Swaps the send button and the attachments bar depending on whether there is text, except in
     * conversation type 2, where both stay as they are. Visibility 8 is GONE and 0 is VISIBLE.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        presenter.hideAllExtraLayouts();
        if ((presenter.chatRoom.getConversationType() != 2)
                && (presenter.getView().getIbSendMessage().getVisibility() != 8)
                && (TextUtils.isEmpty(text))) {
            presenter.getView().getIbSendMessage().setVisibility(8);
            ((ChatMessagingFragment) presenter.getView()).llContainerSendAttachmentsLive.setVisibility(0);
        } else if (!TextUtils.isEmpty(text)) {
            // Any typed text collapses open attachment groups.
            if (((ChatMessagingFragment) presenter.getView()).isFirstGroupOfAttachmentsContainerActive) {
                presenter.getView().hideFirstAttachmentsContainer();
            }
            if (((ChatMessagingFragment) presenter.getView()).isSecondGroupOfAttachmentsContainerActive) {
                presenter.getView().hideSecondAttachmentsContainer();
            }
        }
        if ((presenter.chatRoom.getConversationType() != 2)
                && (presenter.getView().getIbSendMessage().getVisibility() != 0) && (text != null)
                && (!text.toString().isEmpty())) {
            ((ChatMessagingFragment) presenter.getView()).llContainerSendAttachmentsLive.setVisibility(8);
            presenter.getView().getIbSendMessage().setVisibility(0);
        }
        // The flag skips exactly one change, so a change flagged in advance is not reported as
        // typing.
        if (presenter.ignoreMessageTextChange) {
            presenter.ignoreMessageTextChange = false;
        } else {
            presenter.sendMeTypingMessage();
        }
    }
}
