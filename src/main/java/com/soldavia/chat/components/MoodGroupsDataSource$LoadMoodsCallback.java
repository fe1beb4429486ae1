package com.soldavia.chat.components;

import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.util.Callback;

import java.util.Collection;

final class LoadMoodsCallback extends Callback<Collection<Mood>, Exception> {
    final LoadMoodsTask task;

    LoadMoodsCallback(LoadMoodsTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(Collection<Mood> moods) {
        if (moods != null && !moods.isEmpty()) {
            task.source.saveMoodsLocal(moods);
        }
    }

    @Override
    public void onError(Exception error) {
    }
}
