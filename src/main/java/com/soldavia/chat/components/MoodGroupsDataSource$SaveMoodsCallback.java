package com.soldavia.chat.components;

import com.soldavia.chat.model.util.Callback;

import java.util.Collection;

final class SaveMoodsCallback extends Callback<Boolean, Exception> {
    final MoodGroupsDataSource source;
    final Collection moods;
    final Callback callback;

    SaveMoodsCallback(MoodGroupsDataSource source, Collection moods, Callback callback) {
        this.source = source;
        this.moods = moods;
        this.callback = callback;
    }

    @Override
    public void onComplete(Boolean result) {
        if (result) {
            source.saveMoodsLocal(moods);
        } else {
            source.removeMoods(moods);
        }

        callback.onComplete(moods);
    }

    @Override
    public void onError(Exception error) {
        source.removeMoods(moods);
        callback.onError(error);
    }
}
