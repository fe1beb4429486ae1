/*
 * Stands in for SmackAndroid of the Android Smack build the app was made for, which set Smack up
 * for an Android context before the first connection. Smack 3.2.1 on this host loads its providers
 * and startup classes from its jars by itself, so init only keeps the context.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid instance;

    private final Context context;

    private SmackAndroid(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid(context);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public synchronized void onDestroy() {
        instance = null;
    }
}
