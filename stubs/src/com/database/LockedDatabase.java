// Stands in for the ORM library the app was built with (not available): a database handed out under
// its helper's read or write lock.
package com.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.Lock;

public final class LockedDatabase {
    private final SQLiteDatabase database;
    private final Lock lock;

    LockedDatabase(SQLiteDatabase database, Lock lock) {
        this.database = database;
        this.lock = lock;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** Gives the lock back; call once, in a finally block. */
    public void release() {
        lock.unlock();
    }
}
