package com.soldavia.chat.presenter;

class ChatMessagingFragmentPresenter$6 implements Runnable {
    final ChatMessagingFragmentPresenter presenter;
    final String userJid;

    /**
     * The jid is fixed per runnable, so each scheduled removal affects exactly one typing user.
     */
    ChatMessagingFragmentPresenter$6(ChatMessagingFragmentPresenter presenter,
            String userJid) {
        this.presenter = presenter;
        this.userJid = userJid;
    }

    @Override
    public void run() {
        presenter.removeTypingUser(userJid);
    }
}
