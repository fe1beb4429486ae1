/*
 * Holds one LazyHandlerThread whose handler and looper ChatRoomDataSource uses to run its queued
 * background work.
 */
package com.soldavia.chat.components;

import com.synolin.utilities.android.notify.LazyHandlerThread;

final class QueueThreadSingleton {

    public static final LazyHandlerThread INSTANCE;

    static {

        INSTANCE = new LazyHandlerThread(ContactDataSource.class.getSimpleName() + "-queue-thread");

    }

    private QueueThreadSingleton() {}

}
