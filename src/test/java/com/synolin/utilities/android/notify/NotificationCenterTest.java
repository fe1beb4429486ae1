/*
 * Exercises NotificationCenter's static registry under Robolectric. The first test registers a
 * filtered listener, posts matching and non-matching codes, and drives the main looper until
 * deliveries arrive. The second registers listeners from a HandlerThread that is busy with earlier
 * posts and from a thread without a looper, then keeps posting until both are heard. Both tests
 * wait by polling with a time limit, because delivery is not assumed to happen inside the post
 * call.
 */
package com.synolin.utilities.android.notify;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A posted notification reaches each listener whose filter accepts it, on the listener's looper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationCenterTest {

    @Test
    public void postedNotificationsReachTheListenersThatAcceptThem() throws Exception {
        final List<String> received = new ArrayList<String>();
        NotificationListener listener = new NotificationListener() {
            @Override
            public void handleNotificationMessage(int what, int arg1, int arg2, Object obj) {
                received.add(what + ":" + arg1 + ":" + obj);
            }
        };
        // The filter passes only code 65539, so of the three posts below only the first and third
        // may reach the listener.
        NotificationCenter.registerListener(listener, new InterestFilter(65539));
        NotificationCenter.postNotification(65539, 2, 0, Boolean.TRUE);
        NotificationCenter.postNotification(327684, 0, 0, "other");
        // Posting the code alone arrives with 0 as the first argument and a null object, as the
        // expected string 65539:0:null shows.
        NotificationCenter.postNotification(65539);

        // Polls for up to five seconds. The listener was registered on the test thread, which is
        // the main looper's thread under Robolectric, and work queued there runs only when that
        // looper is idled.
        long end = System.currentTimeMillis() + 5000;
        while (received.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After two arrivals, a short extra wait and idle gives a wrongly delivered third
        // notification time to show up, so the exact-list assertion would catch it.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("65539:2:true", "65539:0:null"), received);
        // The center is static, so this listener would otherwise stay registered into later tests.
        NotificationCenter.unregisterListener(listener);
    }

    @Test
    public void listenersHearNotificationsWhereverAndWheneverTheyRegistered() throws Exception {
        // A CopyOnWriteArrayList is used because listeners on other threads add to it while the
        // polling condition reads it.
        final List<String> heard = new CopyOnWriteArrayList<String>();
        final NotificationListener left = (what, arg1, arg2, obj) -> heard.add("left");
        final NotificationListener back = (what, arg1, arg2, obj) -> heard.add("back");
        final NotificationListener worker = (what, arg1, arg2, obj) -> heard.add("worker");
        // A screen paused and resumed at once: its thread's only listener goes and another comes,
        // while the center is still busy with notifications posted before.
        HandlerThread screen = new HandlerThread("screen");
        screen.start();
        new Handler(screen.getLooper()).post(() -> {
            for (int i = 0; i < 1000; i++) {
                NotificationCenter.postNotification(0x7ff0002);
            }
            // Only back has to be heard: left is registered and removed within this one task, and
            // the test does not require left to hear anything.
            NotificationCenter.registerListener(left);
            NotificationCenter.unregisterListener(left);
            NotificationCenter.registerListener(back);
        });
        // A worker thread without a Looper registers too.
        Thread thread = new Thread(() -> NotificationCenter.registerListener(worker));
        thread.start();
        // Joining makes the worker's registration complete before polling starts. Because that
        // thread has already ended, hearing worker shows that delivery does not need the
        // registering thread to stay alive.
        thread.join();

        // The condition posts a fresh notification on every evaluation, so listeners that
        // registered after the earlier flood still get something to hear.
        waitFor(() -> {
            NotificationCenter.postNotification(0x7ff0001);
            return heard.contains("back") && heard.contains("worker");
        });
        // Quitting ends the HandlerThread's looper so the thread does not outlive the test.
        screen.quit();
    }
}
