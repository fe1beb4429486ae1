// Stands in for the ORM library the app was built with (not available): the factory a helper class
// exposes as its public static CREATOR.
package com.database;

import android.content.Context;

public interface InstanceCreator<T extends OpenHelper> {
    T newInstance(Context context, String name);
}
