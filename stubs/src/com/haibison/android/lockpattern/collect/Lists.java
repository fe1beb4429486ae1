/*
 * Stand-in for the android-lockpattern library's collect.Lists (haibison android-lockpattern v3,
 * not served here).
 */
package com.haibison.android.lockpattern.collect;

import java.util.ArrayList;

public class Lists {

    private Lists() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
}
