/*
 * Serves contact queries from an in-memory SQLite database with a raw_contacts table and a data
 * table. query and insert take the URI's first path segment as the table name. The exception is
 * phone_lookup, which joins data rows to undeleted raw contacts and matches the phone number given
 * as the URI's last segment. update and delete act on the id in the last segment and ignore any
 * selection.
 */
package com.soldavia.chat.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for the device's Contacts provider (ContactsContract.AUTHORITY), which the host lacks: raw contacts, their
 * data rows and the lookup by phone number, in an in-memory database. A raw contact is its own contact.
 */
public class ContactsProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory, so contacts vanish with the
        // provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT,"
                + " account_name TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT,"
                + " data2 TEXT, data3 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("phone_lookup")) {
            // Both _id and lookup return the contact id, which equals the raw contact's own _id.
            return db.rawQuery("SELECT r.contact_id AS _id, r.contact_id AS lookup FROM data d JOIN raw_contacts r"
                    + " ON r._id = d.raw_contact_id WHERE r.deleted = 0 AND d.mimetype = ? AND d.data1 = ?",
                    new String[] {"vnd.android.cursor.item/phone_v2", uri.getLastPathSegment()});
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id = db.insert(table, null, values);
        if (table.equals("raw_contacts")) {
            // Setting contact_id to the new row's _id makes each raw contact its own contact.
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
        }
        // Query parameters are cleared before the new row's id is appended.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The row is chosen by the URI's last segment alone.
        return db.update(uri.getPathSegments().get(0), values, "_id = ?", new String[] {uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = uri.getLastPathSegment();
        // A raw contact's data rows go first; the count returned covers raw_contacts rows only.
        db.delete("data", "raw_contact_id = ?", new String[] {id});
        return db.delete("raw_contacts", "_id = ?", new String[] {id});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
