package com.synolin.utilities.android.notify;

import android.os.Looper;

//helper class
class ListenerRequest {
    public final Looper looper;
    public final NotificationListener listener;
    public final NotificationFilter filter;

    public ListenerRequest(final NotificationListener listener, final NotificationFilter filter) {
        // Looper.myLooper() gives the registering thread's Looper, or null if that thread has
        // none; then the main Looper is used. Notifications for this listener are handled on it.
        looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.listener = listener;
        this.filter = filter;
    }
}
