/*
 * Holds the one shared ChatRoomDataSource, created when this holder class is first initialized.
 */
package com.soldavia.chat.components;

final class ChatRoomDataSourceSingleton {

    final static ChatRoomDataSource INSTANCE;

    static {
        INSTANCE = new ChatRoomDataSource();
    }

    private ChatRoomDataSourceSingleton() {}

}
