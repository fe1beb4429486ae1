package com.soldavia.chat.components;

import com.soldavia.chat.model.remote.XMPPChatServer;

final class LoadMoodsTask implements Runnable {
    final MoodGroupsDataSource source;

    LoadMoodsTask(MoodGroupsDataSource source) {
        this.source = source;
    }

    @Override
    public void run() {
        XMPPChatServer.getMoods(new LoadMoodsCallback(this));
    }
}
