package com.synolin.utilities.android.notify;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Yet another <b>lightweight</b>, <b>one-way</b>, <b>inter-thread messaging framework</b> intended
 * for <b>Android Apps/UIs</b> (based on {@link android.os.Handler}).
 */
public class NotificationCenter {

    /**
     * This name is also given to the background handler thread.
     */
    private static final String TAG = NotificationCenter.class.getSimpleName();

    // A LooperDispatcher is removed manually once it has no entry left.
    final Map<Looper, LooperDispatcher> dispatchers = new HashMap<Looper, LooperDispatcher>(3, 0.3f);

    /**
     * All register, unregister, cleanup and notify requests run one at a time, in order, on this
     * single background thread, which getHandler() starts on first use. dispatchers is only read
     * and changed from NotificationHandler on that thread, so it needs no lock.
     */
    private Handler handler =
            new LazyHandlerThread(TAG) {
                final NotificationCenter center = NotificationCenter.this;

                @Override
                protected Handler createHandler(final Looper looper) {
                    return new NotificationHandler(center, looper);
                }
            }.getHandler();

    /**
     * Package-private: the single instance is Holder.INSTANCE.
     */
    NotificationCenter() {
        super();
    }

    /**
     * The dispatcher is identified by its Looper, the key of dispatchers.
     */
    void enqueueRemoveDispatcher(final LooperDispatcher dispatcher) {
        handler.obtainMessage(NotificationHandler.What.CLEANUP_REQUEST, dispatcher.getLooper()).sendToTarget();
    }

    /**
     * The ListenerRequest is built here on the calling thread so that it captures the caller's
     * Looper. A thread without a Looper gets the main Looper.
     */
    public void enqueueRegister(final NotificationListener listener, final NotificationFilter filter) {
        handler.obtainMessage(NotificationHandler.What.REGISTER, new ListenerRequest(listener, filter)).sendToTarget();
    }

    public void enqueueUnregister(final NotificationListener listener) {
        handler.obtainMessage(NotificationHandler.What.UNREGISTER, listener).sendToTarget();
    }

    /**
     * Enqueue a new message to be processed in the dedicated background Thread
     * (see {@link NotificationCenter#handler}).
     */
    public void enqueueNotification(final int what, final int arg1, final int arg2, final Object obj) {
        // Returns at once. Each listener receives the notification later, on its own Looper
        // thread.
        handler.obtainMessage(NotificationHandler.What.NOTIFY, new NotificationPayload(what, arg1, arg2, obj)).sendToTarget();
    }

    public static NotificationCenter getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * <u>Register a {@link NotificationListener} for a given {@link NotificationFilter}.</u>
     * <br/>
     *
     * {@link NotificationCenter} will make its best to deliver all messages
     * accepted by the filter. <b>Except if the listener is garbage-collected.</b>
     *
     * Messages are <b>one-way only</b> : <i>{@link NotificationCenter} -&gt; client (your listener).</i>
     *
     * @param listener the {@link NotificationListener} client.
     * @param filter any filter on the listener, may be {@code null}.
     * @see NotificationFilter
     */
    public static void registerListener(final NotificationListener listener, final NotificationFilter filter) {
        // Registration is asynchronous, but requests are handled in the order they were enqueued.
        // A notification posted later from the same thread is therefore handled after the
        // registration.
        getInstance().enqueueRegister(listener, filter);
    }

    public static void registerListener(final NotificationListener listener) {
        registerListener(listener, null);
    }

    /**
     * <u>Unregister the given {@link NotificationListener} from receiving ALL messages.</u>
     */
    public static void unregisterListener(final NotificationListener listener) {
        getInstance().enqueueUnregister(listener);
    }

    /**
     * <u>Post a message to be dispatched by {@link NotificationCenter} to the registered
     * {@link NotificationListener}(s) on their own {@link android.os.Looper}.</u>
     */
    public static void postNotification(final int what, final int arg1, final int arg2, final Object obj) {
        getInstance().enqueueNotification(what, arg1, arg2, obj);
    }

    public static void postNotification(final int what) {
        postNotification(what, 0, 0, null);
    }

    public static void postNotification(final int what, final int arg1, final int arg2) {
        postNotification(what, arg1, arg2, null);
    }

    public static void postNotification(final int what, final Object obj) {
        postNotification(what, 0, 0, obj);
    }
}
