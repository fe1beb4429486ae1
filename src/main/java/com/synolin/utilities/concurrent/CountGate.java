package com.synolin.utilities.concurrent;

import com.synolin.utilities.common.Ref;

public abstract class CountGate {

    // Blocks on the lock until the counter reaches n; interrupts are ignored.
    // The counter may be typed for another value, as callers keep their Ref for other uses too;
    // CountGate stores an Integer in it.
    @SuppressWarnings("unchecked")
    public static <T> T await(T lock, Ref<?> ref, int n) {
        final Ref<Integer> i = (Ref<Integer>) ref;
        synchronized (lock) {
            // A null counter counts as zero, so a fresh Ref needs no setup.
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
    public static <T> T await(T lock, Ref<?> i) {
        return await(lock, i, 1);
    }
    @SuppressWarnings("unchecked")
    public static void addAndNotify(Object lock, Ref<?> ref, int n) {
        final Ref<Integer> i = (Ref<Integer>) ref;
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
    public static void increment(Object lock, Ref<?> i) {
        addAndNotify(lock, i, 1);
    }
}
