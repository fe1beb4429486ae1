package com.synolin.utilities.android.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        NotificationCenter.registerListener(listener, new InterestFilter(65539));
        NotificationCenter.postNotification(65539, 2, 0, Boolean.TRUE);
        NotificationCenter.postNotification(327684, 0, 0, "other");
        NotificationCenter.postNotification(65539);

        long end = System.currentTimeMillis() + 5000;
        while (received.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("65539:2:true", "65539:0:null"), received);
        NotificationCenter.unregisterListener(listener);
    }
}
