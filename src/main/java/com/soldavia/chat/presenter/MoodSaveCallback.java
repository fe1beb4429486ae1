/*
 * Wraps a caller's callback so the returned mood is stored locally before the caller hears of it.
 * Completion, error and the anyway step are all forwarded to the wrapped listener.
 */
package com.soldavia.chat.presenter;

import com.database.Dao;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.util.Callback;

import java.util.Collection;

/**
 * Saves the first mood the data source returns, then hands the result on to the presenter's
 * listener.
 */
class MoodSaveCallback extends Callback<Collection<Mood>, Exception> {
    final ChatMessagingFragmentPresenter presenter;
    final Callback<Collection<Mood>, Exception> listener;

    MoodSaveCallback(ChatMessagingFragmentPresenter presenter, Callback<Collection<Mood>, Exception> listener){
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public void onComplete(Collection<Mood> result) {
        // An empty collection makes next() throw NoSuchElementException, so nothing is saved and
        // the listener is not completed.
        Mood mood = result.iterator().next();
        Dao.getDao(Mood.class).save(mood);
        listener.onComplete(result);
    }

    @Override
    public void anyway() {
        listener.anyway();
    }

    @Override
    public void onError(Exception e) {
        listener.onError(e);
    }
}
