/*
 * Delivers notifications to the weakly held listeners that registered from one Looper's thread,
 * and runs each notification on that Looper. The entry set is guarded by its own lock because the
 * NotificationCenter's thread adds and removes entries while this Looper's thread delivers to
 * them. When the set becomes empty, the dispatcher asks the center to drop it.
 */
package com.synolin.utilities.android.notify;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

//helper class
class LooperDispatcher extends Handler {

    final NotificationCenter center;
    private final Set<WeakListenerEntry> entries = new HashSet<WeakListenerEntry>();

    LooperDispatcher(final NotificationCenter center, final Looper looper) {
        super(looper);
        this.center = center;
    }

    public boolean addEntry(final NotificationListener listener,final  NotificationFilter filter) {
        // the entries are accessed from both the NotificationCenter thread
        // and the thread of this dispatcher's Looper.
        synchronized (entries) {
            return entries.add(new WeakListenerEntry(listener, filter));
        }
    }

    boolean isEmpty() {
        synchronized (entries) {
            return entries.isEmpty();
        }
    }

    public boolean removeListener(final NotificationListener listener) {
        boolean removed;
        boolean mustClean;

        synchronized (entries) {
            // A ListenerKey with the listener's hash finds the matching entry, because entries
            // hash as their listener does.
            removed = entries.remove(
                    new ListenerKey(listener)
            );
            mustClean = removed && entries.isEmpty();
        }

        // The cleanup request is posted outside the lock. The center checks again that the set is
        // empty before it removes the dispatcher.
        if (mustClean)
            center.enqueueRemoveDispatcher(this);

        return removed;
    }

    @Override
    public void handleMessage(final Message msg) {
        boolean mustClean;

        synchronized (entries) {
            for (final Iterator<WeakListenerEntry> it = entries.iterator(); it.hasNext(); ) {
                final WeakListenerEntry entry = it.next();
                final boolean processed = entry.deliver(msg.what, msg.arg1, msg.arg2, msg.obj);
                if (!processed)
                    it.remove();
            }

            mustClean = entries.isEmpty();
        }

        if (mustClean)
            center.enqueueRemoveDispatcher(this);
    }
}
