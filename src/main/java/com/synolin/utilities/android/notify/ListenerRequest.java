package com.synolin.utilities.android.notify;

import android.os.Looper;

//helper class
class ListenerRequest {
    public final Looper looper;
    public final NotificationListener listener;
    public final NotificationFilter filter;

    public ListenerRequest(final NotificationListener listener, final NotificationFilter filter) {
        // Looper.myLooper() gives the registering thread's Looper, or null if that thread has
        // none. Notifications for this listener are handled on it.
        looper = Looper.myLooper();
        this.listener = listener;
        this.filter = filter;
    }
}
