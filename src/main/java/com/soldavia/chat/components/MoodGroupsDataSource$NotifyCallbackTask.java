package com.soldavia.chat.components;

import java.util.Collection;

final class NotifyCallbackTask implements Runnable {
    final SaveMoodsTask saveTask;
    final Collection items;

    NotifyCallbackTask(SaveMoodsTask saveTask, Collection items) {
        this.saveTask = saveTask;
        this.items = items;
    }

    @Override
    public void run() {
        saveTask.callback.onComplete(items);
    }
}
