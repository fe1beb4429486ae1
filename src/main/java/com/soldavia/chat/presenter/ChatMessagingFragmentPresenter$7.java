package com.soldavia.chat.presenter;

import android.widget.Toast;

import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.util.Callback;

import java.util.Collection;

/**
 * Result of a mood request. An empty result is treated like an error: the same toast, and no mood
 * is set.
 */
class ChatMessagingFragmentPresenter$7 extends Callback<Collection<Mood>, Exception> {
    final ChatMessagingFragmentPresenter presenter;

    ChatMessagingFragmentPresenter$7(ChatMessagingFragmentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void anyway() {
        presenter.getContext().hideProgressDialog();
    }

    @Override
    public void onComplete(Collection<Mood> moods) {
        if (moods.isEmpty()) {
            Toast.makeText(presenter.getContext(), 2131099808, 0).show();
        } else {
            // Only the first mood of the collection is used.
            ChatRoomDataSource.getInstance().setMood(presenter.chatRoom.getRoomJid(),
                    (Mood) moods.iterator().next());
            presenter.getView().getMessageWidgetButton().performClick();
        }
        presenter.hideProgressDialog();
    }

    @Override
    public void onError(Exception exception) {
        Toast.makeText(presenter.getContext(), 2131099808, 0).show();
        presenter.hideProgressDialog();
    }
}
