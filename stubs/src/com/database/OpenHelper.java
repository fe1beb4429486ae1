// Stands in for the ORM library the app was built with (not available): the shared SQLiteOpenHelper
// base, one instance per database name, with the locked-database pair.
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class OpenHelper extends SQLiteOpenHelper {
    private static final Map<String, OpenHelper> INSTANCES = new HashMap<String, OpenHelper>();

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final String name;

    protected OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.name = name;
    }

    /**
     * The helper open for this database name, built through the class's public static
     * {@code InstanceCreator CREATOR} the first time (and again after close).
     */
    @SuppressWarnings("unchecked")
    public static <T extends OpenHelper> T getInstance(Class<T> helperClass, Context context, String name) {
        synchronized (INSTANCES) {
            OpenHelper helper = INSTANCES.get(name);
            if (helper == null) {
                final InstanceCreator<T> creator;
                try {
                    creator = (InstanceCreator<T>) helperClass.getField("CREATOR").get(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(helperClass.getName() + " has no public static CREATOR", e);
                }
                helper = creator.newInstance(context, name);
                INSTANCES.put(name, helper);
            }
            return helperClass.cast(helper);
        }
    }

    public LockedDatabase acquireLockedDatabaseWritable() {
        return acquire(lock.writeLock(), true);
    }

    public LockedDatabase acquireLockedDatabaseReadable() {
        return acquire(lock.readLock(), false);
    }

    private LockedDatabase acquire(java.util.concurrent.locks.Lock held, boolean writable) {
        held.lock();
        try {
            return new LockedDatabase(writable ? getWritableDatabase() : getReadableDatabase(), held);
        } catch (RuntimeException e) {
            held.unlock();
            throw e;
        }
    }

    /** Closes the database and unbinds the classes registered with this helper. */
    @Override
    public synchronized void close() {
        super.close();
        synchronized (INSTANCES) {
            if (INSTANCES.get(name) == this) {
                INSTANCES.remove(name);
            }
        }
        Dao.unregister(this);
    }
}
