package com.soldavia.chat.components;

import com.soldavia.chat.model.util.Callback;
import com.synolin.utilities.concurrent.CountGate;

import java.util.Collections;

final class CreateMoodCallback extends Callback<Boolean, Exception> {
    final UploadTask uploadTask;

    CreateMoodCallback(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void onComplete(Boolean result) {
        if (result) {
            uploadTask.uploadCallback.saveTask.source.saveMoodsLocal(Collections.singletonList(uploadTask.uploadCallback.mood));
            uploadTask.uploadCallback.items.add(uploadTask.uploadCallback.mood);
        } else {
            uploadTask.uploadCallback.saveTask.source.removeMoods(Collections.singletonList(uploadTask.uploadCallback.mood));
        }

        CountGate.increment(uploadTask.uploadCallback.items, uploadTask.uploadCallback.spinWait);
    }

    @Override
    public void onError(Exception error) {
        uploadTask.uploadCallback.saveTask.source.removeMoods(Collections.singletonList(uploadTask.uploadCallback.mood));
        CountGate.increment(uploadTask.uploadCallback.items, uploadTask.uploadCallback.spinWait);
    }
}
