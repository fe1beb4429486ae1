package com.synolin.utilities.android.notify;

import com.synolin.utilities.android.util.Utils;
import com.synolin.utilities.common.WeakRef;

import java.lang.ref.WeakReference;

//helper class
class WeakListenerEntry {
    /**
     * The reference is weak, so registration alone does not keep a listener alive. A collected
     * listener is dropped at the next delivery.
     */
    final WeakReference<NotificationListener> listenerRef;
    private final NotificationFilter filter;
    private final int hash;

    /**
     * listener must be non-null, because its hashCode is read here.
     */
    public WeakListenerEntry(final NotificationListener listener, final NotificationFilter filter) {
        listenerRef = new WeakRef<NotificationListener>(listener);
        this.filter = filter;
        // I must cache this because I need the hash code to remain the same as the one
        // of the client's listener.
        // So that Collection#remove(Object) will remove the correct entry.
        hash = listener.hashCode();
    }

    public boolean deliver(final int what, final int arg1, final int arg2, final Object obj) {
        final NotificationListener client = listenerRef.get();
        if (client == null)
            return false;

        // A null filter accepts every message. Returning true even when the filter rejects the
        // message keeps the entry registered.
        if (filter == null || filter.acceptNotificationMessage(what))
            client.handleNotificationMessage(what, arg1, arg2, obj);

        return true;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;
        if (o instanceof WeakListenerEntry) {
            final WeakListenerEntry other = (WeakListenerEntry) o;
            // Entries are compared through their current referents, consistent with
            // ListenerKey.equals, which is used for removal.
            result = Utils.areEqual(this.listenerRef.get(), other.listenerRef.get());
        } else {
            result = super.equals(o);
        }
        return result;
    }
}
