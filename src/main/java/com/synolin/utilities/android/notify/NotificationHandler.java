/*
 * Processes the NotificationCenter's control messages on its background thread and keeps the
 * center's map from Looper to dispatcher. REGISTER adds a listener to the dispatcher for its
 * Looper and creates one if needed. UNREGISTER removes a listener from every dispatcher, and
 * CLEANUP_REQUEST drops a dispatcher that has been left empty. NOTIFY reposts the payload to each
 * dispatcher, which then calls its listeners on their own threads.
 */
package com.synolin.utilities.android.notify;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.Set;

// helper class
final class NotificationHandler extends Handler {
    final NotificationCenter center;

    NotificationHandler(final NotificationCenter center, final Looper looper) {
        super(looper);
        this.center = center;
    }

    /**
     * The codes run consecutively from 0: REGISTER 0, UNREGISTER 1, CLEANUP_REQUEST 2, NOTIFY 3.
     */
    interface What {
        int REGISTER = 0;
        /**
         * Unregister an instance of {@link NotificationListener} from being notified.
         */
        int UNREGISTER = REGISTER + 1;
        /**
         * Remove a {@link LooperDispatcher} that has not any other {@link NotificationListener}
         * to dispatch {@link Message}(s) to.
         */
        int CLEANUP_REQUEST = UNREGISTER + 1;
        /**
         * Notify all {@link LooperDispatcher}(s) about a new user-defined {@link Message}.
         */
        int NOTIFY = CLEANUP_REQUEST + 1;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case What.CLEANUP_REQUEST: {
                // msg.obj is the Looper that keys the dispatcher. A listener registered since the
                // request keeps it.
                final LooperDispatcher dispatcher = center.dispatchers.get(msg.obj /*get Looper reference*/);
                if (dispatcher != null && dispatcher.isEmpty())
                    center.dispatchers.remove(msg.obj);
                break;
            }

            case What.UNREGISTER: {
                final Set<Map.Entry<Looper, LooperDispatcher>> set = center.dispatchers.entrySet();
                if (set != null && !set.isEmpty()) {
                    int count = 0;
                    // Any dispatcher that loses its last entry here also posts its own
                    // CLEANUP_REQUEST.
                    for (final Map.Entry<Looper, LooperDispatcher> entry : set) {
                        final boolean removed = entry.getValue().removeListener((NotificationListener) msg.obj);
                        if (removed)
                            ++count;
                    }

                    if (count > 0)
                        break;
                }
                center.dispatchers.remove(msg.obj);
                break;
            }

            case What.REGISTER: {
                final ListenerRequest request = (ListenerRequest) msg.obj;
                assert request != null;

                // Dispatchers are keyed by the Looper captured when the listener registered, so
                // all listeners from one thread share one dispatcher.
                LooperDispatcher dispatcher = center.dispatchers.get(request.looper);
                if (dispatcher == null) {
                    dispatcher = new LooperDispatcher(center, request.looper);
                    center.dispatchers.put(request.looper, dispatcher);
                }

                final boolean added = dispatcher.addEntry(request.listener, request.filter);
                // Registering a listener that this Looper's dispatcher already holds throws an
                // Error on the center's thread.
                if (!added) {
                    throw new Error("Client is already registered!");
                }
                break;
            }

            case What.NOTIFY: {
                // Every dispatcher gets the payload. Filtering happens later, per entry, on each
                // Looper's thread.
                final Set<Map.Entry<Looper, LooperDispatcher>> set = center.dispatchers.entrySet();
                if (set == null || set.isEmpty())
                    break;

                final NotificationPayload payload = (NotificationPayload) msg.obj;
                assert payload != null;

                for (final Map.Entry<Looper, LooperDispatcher> entry : set) {
                    // Each delivery creates a new Message on the dispatcher's Looper that carries
                    // the same four values.
                    payload.deliverTo(entry.getValue());
                }
                break;
            }
        }
    }
}
