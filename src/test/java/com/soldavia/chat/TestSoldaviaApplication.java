package com.soldavia.chat;

import com.soldavia.chat.components.PendingTasksManager;
import com.soldavia.chat.components.receivers.ConnectionChangedReceiver;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.remote.XMPPChatServerBase;
import com.synolin.utilities.common.SingletonHolder;

import java.lang.reflect.Field;

import org.jivesoftware.smack.ConnectionConfiguration;

/**
 * The app's application as the tests start it (robolectric.properties). Robolectric makes a new
 * application for each test in one process, so the process-wide PendingTasksManager and the
 * connectivity receiver's pending-reconnect flags are cleared first, as a new process has them,
 * and the previous application's server ends: its connection, dropped when the previous test's
 * stand-in server stopped, would else be logged back in by Smack's reconnection manager to the
 * next server as the same user and resource, ending this test's session with a stream conflict.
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
            Field server = XMPPChatServer.class.getDeclaredField("INSTANCE");
            server.setAccessible(true);
            XMPPChatServer previous = (XMPPChatServer) instance.get(server.get(null));
            if (previous != null) {
                previous.serverLock();
                Field configuration = XMPPChatServerBase.class.getDeclaredField("connectionConfiguration");
                configuration.setAccessible(true);
                ((ConnectionConfiguration) configuration.get(previous)).setReconnectionAllowed(false);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
