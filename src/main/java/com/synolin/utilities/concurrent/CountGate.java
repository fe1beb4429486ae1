package com.synolin.utilities.concurrent;

import com.synolin.utilities.common.Holder;

public abstract class CountGate {

    // Blocks on the lock until the counter reaches n; interrupts are ignored.
    public static <T> T await(T lock, Holder<Integer> i, int n) {
        synchronized (lock) {
            // A null counter counts as zero, so a fresh Holder needs no setup.
            if (i.value == null) {
                i.value = 0;
            }
            while (i.value < n) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return lock;
    }
    public static <T> T await(T lock, Holder<Integer> i) {
        return await(lock, i, 1);
    }
    public static void addAndNotify(Object lock, Holder<Integer> i, int n) {
        synchronized (lock) {
            if (i.value == null) {
                i.value = 0;
            }
            i.value += n;
            // This uses notifyAll rather than notify because waiters may need different n, and
            // each one rechecks its own target.
            lock.notifyAll();
        }
    }
    public static void increment(Object lock, Holder<Integer> i) {
        addAndNotify(lock, i, 1);
    }
}
