package com.soldavia.chat;

import com.soldavia.chat.components.PendingTasksManager;
import com.soldavia.chat.components.receivers.ConnectionChangedReceiver;
import com.synolin.utilities.common.SingletonHolder;

import java.lang.reflect.Field;

/**
 * The app's application as the tests start it (robolectric.properties). Robolectric makes a new
 * application for each test in one process, so the process-wide PendingTasksManager and the
 * connectivity receiver's pending-reconnect flags are cleared first, as a new process has them.
 */
public class TestSoldaviaApplication extends SoldaviaApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = PendingTasksManager.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Field instance = SingletonHolder.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(singleton.get(null), null);
            for (String flag : new String[] {"postedConnect", "postDelayedConnect"}) {
                Field posted = ConnectionChangedReceiver.class.getDeclaredField(flag);
                posted.setAccessible(true);
                posted.set(null, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
