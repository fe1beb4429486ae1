/*
 * Holds the shared NotificationCenter, created when this class is first initialised.
 */
package com.synolin.utilities.android.notify;

class Holder {
    public static final NotificationCenter INSTANCE = new NotificationCenter();
}
