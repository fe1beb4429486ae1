// Stands in for the ORM library the app was built with (not available): the registry that binds a
// model class to a helper's database, and the per-class handle doing the SQLite work.
package com.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Dao<T> {
    private static final String TAG = "Dao";

    private static final Map<Class<?>, Dao<?>> REGISTRY = new ConcurrentHashMap<Class<?>, Dao<?>>();

    private final OpenHelper helper;
    private final EntityMapping mapping;

    private Dao(OpenHelper helper, Class<T> type) {
        this.helper = helper;
        this.mapping = EntityMapping.of(type);
    }

    /** Binds type to helper's database; its table must exist there. */
    public static <T> void register(OpenHelper helper, Class<T> type) {
        REGISTRY.put(type, new Dao<T>(helper, type));
    }

    /** True while type is bound to an open helper. */
    public static boolean isRegistered(Class<?> type) {
        return REGISTRY.containsKey(type);
    }

    static void unregister(OpenHelper helper) {
        for (Map.Entry<Class<?>, Dao<?>> entry : REGISTRY.entrySet()) {
            if (entry.getValue().helper == helper) {
                REGISTRY.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Dao<T> getDao(Class<T> type) {
        final Dao<T> dao = (Dao<T>) REGISTRY.get(type);
        if (dao == null) {
            throw new IllegalStateException(type.getName() + " is not registered with a database");
        }
        return dao;
    }

    private SQLiteDatabase writable() {
        return helper.getWritableDatabase();
    }

    private SQLiteDatabase readable() {
        return helper.getReadableDatabase();
    }

    /**
     * Inserts item, replacing the row with the same primary key. An auto id not yet assigned (0, or
     * -1 as ChatMessage starts) is left to SQLite and the new id written back into item.
     *
     * @return the row id, or -1 on failure
     */
    public long save(T item) {
        final boolean newAutoId = mapping.autoIncrement && mapping.autoId(item) <= 0;
        final ContentValues values = mapping.toValues(item, !newAutoId);
        try {
            final long rowId = writable().insertWithOnConflict(mapping.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId != -1 && newAutoId) {
                mapping.setAutoId(item, rowId);
            }
            return rowId;
        } catch (SQLException e) {
            Log.e(TAG, "save into " + mapping.table, e);
            return -1;
        }
    }

    /**
     * Saves each item. With inTransaction all rows are written in one transaction, which the first
     * failing row rolls back; otherwise each row stands on its own.
     */
    public void saveAll(Collection<? extends T> items, boolean inTransaction) {
        if (!inTransaction) {
            for (T item : items) {
                save(item);
            }
            return;
        }
        final SQLiteDatabase db = writable();
        db.beginTransaction();
        try {
            for (T item : items) {
                if (save(item) == -1) {
                    return;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<T> getAll() {
        return query(null, null, null, null, null, null);
    }

    @SuppressWarnings("unchecked")
    public List<T> query(String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        final List<T> rows = new ArrayList<T>();
        final Cursor cursor = readable().query(mapping.table, null, selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) mapping.newRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public List<T> find(String selection, String... selectionArgs) {
        return query(selection, selectionArgs, null, null, null, null);
    }

    /** Rows whose columns equal every entry of the map (a null value matches NULL). */
    public List<T> queryByMap(Map<String, String> columnValues) {
        final StringBuilder where = new StringBuilder();
        final List<String> args = new ArrayList<String>();
        for (Map.Entry<String, String> entry : columnValues.entrySet()) {
            appendCondition(where, args, mapping.column(entry.getKey()).getName(), entry.getValue());
        }
        return find(where.length() == 0 ? null : where.toString(), args.toArray(new String[0]));
    }

    /** The row whose first primary key column equals id, or null. */
    public T findById(String id) {
        final List<T> rows = query(mapping.keys[0] + " = ?", new String[]{id}, null, null, null, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count(String selection, String[] selectionArgs) {
        return (int) DatabaseUtils.queryNumEntries(readable(), mapping.table, selection, selectionArgs);
    }

    /** Writes item's columns (but an auto id) into the rows matching where; true if any changed. */
    public boolean update(T item, String whereClause, String[] whereArgs) {
        return writable().update(mapping.table, mapping.toValues(item, false), whereClause, whereArgs) > 0;
    }

    /** Deletes item's row, found by its primary key values. */
    public boolean delete(T item) {
        final Object[] values = new Object[mapping.keys.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = mapping.get(item, mapping.column(mapping.keys[i]));
        }
        return deleteByKeyValues(values);
    }

    /** Deletes the row with these primary key values, given in the order of {@code primaryKeys}. */
    public boolean deleteByKeys(String... keyValues) {
        return deleteByKeyValues(keyValues);
    }

    public int deleteWhere(String whereClause, String... whereArgs) {
        return writable().delete(mapping.table, whereClause, whereArgs);
    }

    private boolean deleteByKeyValues(Object[] values) {
        if (values.length != mapping.keys.length || values.length == 0) {
            throw new IllegalArgumentException(mapping.table + " has primary key " + String.join(", ", mapping.keys));
        }
        final StringBuilder where = new StringBuilder();
        final List<String> args = new ArrayList<String>();
        for (int i = 0; i < values.length; i++) {
            appendCondition(where, args, mapping.keys[i], values[i] == null ? null : mapping.toArg(values[i]));
        }
        return deleteWhere(where.toString(), args.toArray(new String[0])) > 0;
    }

    private static void appendCondition(StringBuilder where, List<String> args, String column, String value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        if (value == null) {
            where.append(column).append(" IS NULL");
        } else {
            where.append(column).append(" = ?");
            args.add(value);
        }
    }
}
