/*
 * Carries the four values of one notification from the center's thread, then reposts them as a
 * Message on each dispatcher's Looper.
 */
package com.synolin.utilities.android.notify;

//helper class
class NotificationPayload {
    public final int what, arg1, arg2;
    public final Object obj;

    public NotificationPayload(final int what, final int arg1, final int arg2, final Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
    }

    public void deliverTo(final LooperDispatcher dispatcher) {
        dispatcher.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }
}
