package com.synolin.utilities.android.notify;

import static com.soldavia.chat.model.StandIn.waitFor;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NotificationCenter as the screens use it: listeners come and go on their threads while notifications are posted. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    private static final int WHAT = 0x7ff0001;

    @Test
    public void listenersHearNotificationsWhereverAndWheneverTheyRegistered() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<String>();
        final NotificationListener left = (what, arg1, arg2, obj) -> heard.add("left");
        final NotificationListener back = (what, arg1, arg2, obj) -> heard.add("back");
        final NotificationListener worker = (what, arg1, arg2, obj) -> heard.add("worker");
        // A screen paused and resumed at once: its thread's only listener goes and another comes.
        HandlerThread screen = new HandlerThread("screen");
        screen.start();
        new Handler(screen.getLooper()).post(() -> {
            NotificationCenter.registerListener(left);
            NotificationCenter.unregisterListener(left);
            NotificationCenter.registerListener(back);
        });
        // A worker thread without a Looper registers too.
        Thread thread = new Thread(() -> NotificationCenter.registerListener(worker));
        thread.start();
        thread.join();

        waitFor(() -> {
            NotificationCenter.postNotification(WHAT);
            return heard.contains("back") && heard.contains("worker");
        });
        screen.quit();
    }
}
