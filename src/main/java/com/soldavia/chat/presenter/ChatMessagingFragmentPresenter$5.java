package com.soldavia.chat.presenter;

class ChatMessagingFragmentPresenter$5 implements Runnable {
    final ChatMessagingFragmentPresenter presenter;

    ChatMessagingFragmentPresenter$5(ChatMessagingFragmentPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Only re-arms shouldSendTyping. Whatever schedules this runnable decides the delay.
     */
    @Override
    public void run() {
        presenter.shouldSendTyping = true;
    }
}
