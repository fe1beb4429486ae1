/*
 * Acts as a lookup key that matches a stored WeakListenerEntry by its listener. It copies the
 * listener's hash so that a HashSet search lands in the entry's bucket.
 */
package com.synolin.utilities.android.notify;

import com.synolin.utilities.android.util.Utils;

//helper class
final class ListenerKey {
    private final NotificationListener listener;
    private final int hash;

    public ListenerKey(final NotificationListener listener) {
        this.listener = listener;
        hash = listener != null ? listener.hashCode() : this.hashCode();
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;
        // Only entries are compared, by their listener through Utils.areEqual; any other object
        // falls back to identity.
        if (o instanceof WeakListenerEntry) {
            final WeakListenerEntry other = (WeakListenerEntry) o;
            result = Utils.areEqual(this.listener, other.listenerRef.get());
        } else {
            result = super.equals(o);
        }
        return result;
    }
}
