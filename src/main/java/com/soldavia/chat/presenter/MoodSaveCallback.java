package com.soldavia.chat.presenter;

import com.a.c;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.util.Callback;

import java.util.Collection;

class MoodSaveCallback extends Callback<Collection<Mood>, Exception> {
    final ChatMessagingFragmentPresenter presenter;

    MoodSaveCallback(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onComplete(Collection<Mood> result) {
        Mood mood = result.iterator().next();
        c.b(Mood.class).c(mood);
    }

    @Override
    public void onError(Exception e) {

    }
}
