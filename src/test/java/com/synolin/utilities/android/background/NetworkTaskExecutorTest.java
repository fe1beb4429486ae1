/*
 * Checks how NetworkTaskExecutor runs BackgroundTask instances. onStart and doInBackground run at
 * once on the caller, while the progress, finish and cancel callbacks appear only when the test
 * idles the main looper. DirectExecutor makes execution synchronous, and RecordingTask logs every
 * callback into a list so that order can be compared. initialize is called before each test with
 * that test's application. With every network disconnected, a task that agrees to wait is held
 * until a Wi-Fi connectivity broadcast arrives, while runTask returns false for one that declines.
 */
package com.synolin.utilities.android.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Tasks run through the executor; their progress and result reach the main thread. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTaskExecutorTest {

    /** Runs each task on the calling thread, so only the main looper decides when results arrive. */
    static class DirectExecutor extends AbstractExecutorService {
        /**
         * Runs each command inline. The lifecycle methods are stubs because this executor holds no
         * threads or queue.
         */
        public void execute(Runnable command) { command.run(); }
        public void shutdown() {}
        public List<Runnable> shutdownNow() { return null; }
        public boolean isShutdown() { return false; }
        public boolean isTerminated() { return false; }
        public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
    }

    static class RecordingTask extends BackgroundTask<String, Long> {
        final List<String> events = new ArrayList<String>();
        /**
         * When true, doInBackground cancels its own task after reporting progress, to show that
         * onCancelled then arrives instead of onFinish.
         */
        final boolean cancelInside;
        /**
         * Returned from waitForConnection. With no network up, true leaves the task pending and
         * false gets it refused.
         */
        boolean waitForConnection = true;

        RecordingTask(boolean cancelInside) {
            super(0);
            this.cancelInside = cancelInside;
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public String doInBackground() {
            events.add("background");
            // Progress is delivered through the main looper, so it shows in events only after the
            // looper idles, ahead of finish.
            reportProgress(1L, 2L);
            // The cancel happens after the work is done, and the result "done" still reaches
            // onCancelled.
            if (cancelInside) cancel(false);
            return "done";
        }

        @Override
        public void onProgress(Long... values) {
            // reportProgress(1L, 2L) is logged as "progress 1/2".
            events.add("progress " + values[0] + "/" + values[1]);
        }

        @Override
        public void onFinish(String result) {
            events.add("finish " + result);
        }

        @Override
        public void onCancelled(String result) {
            events.add("cancelled " + result);
        }

        @Override
        public boolean waitForConnection(ConnectivityManager cm, Handler mainHandler) {
            // The connectivity manager and handler are ignored; only the flag decides.
            return waitForConnection;
        }
    }

    @Before
    public void initialize() {
        // Made anew for each test's application, as each start of the app does.
        NetworkTaskExecutor.initialize(RuntimeEnvironment.getApplication(), new DirectExecutor());
    }

    @Test
    public void aTaskRunsAndItsResultsArriveOnTheMainThread() {
        RecordingTask task = new RecordingTask(false);
        assertTrue(NetworkTaskExecutor.runTask(task));
        // Immediately after runTask only the synchronous steps appear, since nothing posted has
        // been delivered.
        assertEquals(Arrays.asList("start", "background"), task.events);

        // idle runs every message pending on the main looper, which delivers progress and then
        // finish, in that order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "background", "progress 1/2", "finish done"), task.events);

        RecordingTask cancelled = new RecordingTask(true);
        NetworkTaskExecutor.runTask(cancelled);
        shadowOf(Looper.getMainLooper()).idle();
        // The cancelled task's last event is "cancelled done", and "finish done" never appears.
        assertEquals("cancelled done", cancelled.events.get(cancelled.events.size() - 1));
        assertFalse(cancelled.events.contains("finish done"));
    }

    @Test
    public void withoutANetworkATaskWaitsOrIsDropped() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each known network type is marked disconnected, so the executor sees no connection.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }

        RecordingTask waiting = new RecordingTask(false);
        // The waiting task is accepted, so runTask returns true, yet it does not run.
        assertTrue(NetworkTaskExecutor.runTask(waiting));
        RecordingTask dropped = new RecordingTask(false);
        dropped.waitForConnection = false;
        assertFalse(NetworkTaskExecutor.runTask(dropped));

        shadowOf(Looper.getMainLooper()).idle();
        // Neither task ran, not even onStart, even after the looper idled.
        assertTrue(waiting.events.isEmpty());
        assertTrue(dropped.events.isEmpty());

        // Wi-Fi connects: the postponed task runs, the dropped one does not.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Idling the main looper delivers this Wi-Fi broadcast, then the callbacks the released
        // task posts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        shadowOf(Looper.getMainLooper()).idle();
        // The postponed task ran its full sequence once, after the network returned.
        assertEquals(Arrays.asList("start", "background", "progress 1/2", "finish done"), waiting.events);
        assertTrue(dropped.events.isEmpty());
    }
}
