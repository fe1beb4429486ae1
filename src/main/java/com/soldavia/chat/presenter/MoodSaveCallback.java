package com.soldavia.chat.presenter;

import com.database.Dao;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.util.Callback;
import com.synolin.utilities.android.notify.NotificationListener;

import java.util.Collection;

/**
 * Saves the first mood the data source returns and hands it (null on error) to the presenter's
 * listener.
 */
class MoodSaveCallback extends Callback<Collection<Mood>, Exception> {
    final ChatMessagingFragmentPresenter presenter;
    final NotificationListener listener;

    MoodSaveCallback(ChatMessagingFragmentPresenter presenter, NotificationListener listener){
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public void onComplete(Collection<Mood> result) {
        Mood mood = result.iterator().next();
        Dao.getDao(Mood.class).save(mood);
        listener.handleNotificationMessage(0, 0, 0, mood);
    }

    @Override
    public void onError(Exception e) {
        listener.handleNotificationMessage(0, 0, 0, null);
    }
}
