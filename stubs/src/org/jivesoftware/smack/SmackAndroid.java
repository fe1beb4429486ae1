/*
 * Stands in for SmackAndroid of the Android Smack build the app was made for, which set Smack up
 * for an Android context before the first connection. Smack 3.2.1 on this host loads its providers
 * and startup classes from its jars by itself, so init has nothing more to do.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }
}
