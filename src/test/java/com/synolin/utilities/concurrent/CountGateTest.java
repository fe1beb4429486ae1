package com.synolin.utilities.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.synolin.utilities.common.Ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/** CountGate as the data sources use it: one thread waits on a result list until the others have counted in. */
public class CountGateTest {

    @Test
    public void awaitReturnsTheLockOnlyOnceTheCountIsReached() throws Exception {
        final List<String> results = new ArrayList<String>();
        // Typed for another value, as ChatRoomDataSource keeps it; CountGate counts in it all the same.
        final Ref<Collection<String>> spinWait = new Ref<Collection<String>>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ignored) {
                    }
                    synchronized (results) {
                        results.add("r" + i);
                    }
                    CountGate.increment(results, spinWait);
                }
            }
        });
        worker.start();

        assertSame(results, CountGate.await(results, spinWait, 3));
        synchronized (results) {
            assertEquals(3, results.size());
        }
        assertEquals(3, ((Ref<?>) spinWait).value);
        worker.join();
    }

    @Test
    public void awaitWithoutCountWaitsForOneIncrement() throws Exception {
        final Object lock = new Object();
        final Ref<Integer> ref = new Ref<Integer>();
        CountGate.addAndNotify(lock, ref, 1);
        assertSame(lock, CountGate.await(lock, ref));
        assertEquals(Integer.valueOf(1), ref.value);
    }
}
