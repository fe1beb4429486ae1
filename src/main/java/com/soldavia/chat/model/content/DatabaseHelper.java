package com.soldavia.chat.model.content;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.database.InstanceCreator;
import com.database.OpenHelper;
import com.database.SchemaBuilder;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.synolin.utilities.android.util.Function;

import java.util.Collection;

/**
 * The database helper class which actually initiates the initial
 * database creation, handles updates, and provides a static
 * {@link #getInstance(String)} method to retrieve a reference to an SQLite database.
 * */
public class DatabaseHelper extends OpenHelper {

    /**
     * Raising this moves DATABASE_VERSION by 65536 per step, which triggers onUpgrade.
     */
    private static final short DATABASE_MAJOR_VERSION = 6;

    /** The database version. */
    public static final int DATABASE_VERSION = DatabaseContract.makeDatabaseVersion(DATABASE_MAJOR_VERSION);

    public static final long BAD_KEY = -1;

    /**
     * Lets the shared OpenHelper lookup build this helper by database name.
     */
    public static final InstanceCreator<DatabaseHelper> CREATOR = new InstanceCreator<DatabaseHelper>() {
        @Override
        public DatabaseHelper newInstance(Context context, String name) {
            return new DatabaseHelper(context, name);
        }
    };

    DatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Entity tables are generated from each model class.
        db.execSQL(SchemaBuilder.forClass(Contact.class).build());
        db.execSQL(SchemaBuilder.forClass(ChatRoom.class).build());
        db.execSQL(SchemaBuilder.forClass(ChatRoomMember.class).build());
        db.execSQL(SchemaBuilder.forClass(ChatMessage.class).build());
        db.execSQL(SchemaBuilder.forClass(Mood.class).build());
        db.execSQL(SchemaBuilder.forClass(SearchSupChatItem.class).build());


        // Task ids are TEXT keys; the serialized task goes into the BLOB column and may not be
        // null.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append(DatabaseContract.TasksRegistryTable.NAME).append(" (")
                .append(DatabaseContract.TasksRegistryTable._ID).append(" TEXT PRIMARY KEY,")
                .append(DatabaseContract.TasksRegistryTable._TASK_CLASS).append(" TEXT NOT NULL,")
                .append(DatabaseContract.TasksRegistryTable._TASK_EXECUTOR_CLASS).append(" TEXT NOT NULL,")
                .append(DatabaseContract.TasksRegistryTable._TASK_REGISTERED_TIME).append(" INTEGER DEFAULT (CAST(STRFTIME('%s', 'now') AS INTEGER)),")
                .append(DatabaseContract.TasksRegistryTable._TASK_SERIAL).append(" BLOB NOT NULL)")
                .toString()
        );

        // ON CONFLICT REPLACE means a second insert with the same id overwrites the first, so each
        // id keeps at most one saved text.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append(DatabaseContract.LastEnteredMessagesTextTable.NAME).append(" (")
                .append(DatabaseContract.LastEnteredMessagesTextTable._ID).append(" TEXT PRIMARY KEY ON CONFLICT REPLACE,")
                .append(DatabaseContract.LastEnteredMessagesTextTable._LAST_ENTERED_MESSAGE_TEXT).append(" TEXT NOT NULL,")
                .append(DatabaseContract.LastEnteredMessagesTextTable._LAST_ENTERED_MESSAGE_NEEDS_RESTORE).append(" INTEGER)")
                .toString()
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // NOTE This is where column changes can be upgraded
        if (newVersion == DATABASE_VERSION && !hasColumn(db, "messages", "senderNickname")) {
            // This runs for any oldVersion whose messages table still lacks the column.
            db.execSQL("ALTER TABLE messages ADD senderNickname TEXT");
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        final Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            final int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                if (column.equals(c.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    /**
     * Static method that gets a database helper reference.
     * @return The helper instance.
     */
    public static DatabaseHelper getInstance(String databaseName) {
        // Always uses the application context, so callers need no Context of their own.
        return getInstance(DatabaseHelper.class, SoldaviaApplication.getInstance(),
                databaseName);
    }

    /**
     * A simple routine to generate the placeholders for a WHERE clause and an array of values
     * that go with it when the consumer compares against a known set of values.
     * @param all The collection of all values.
     * @param transform The function that transforms each of the value(s) into a string.
     * @param <T> The type of the value(s).
     * @return A pair whose first entry is the where clause restriction, and whose second entry is
     *      an array of the value(s) transformed into strings (that can be passed in the selectionArgs
     *      argument to insert, update, or query), or null if the collection is empty.
     */
    public static <T> Pair<String, String[]> generateWhereClausePlaceholders(Collection<T> all, Function<T, String> transform) {
        // Callers must handle null here rather than expect an empty clause.
        if(all.isEmpty()) {
            return null;
        }

        final StringBuilder placeHolders = new StringBuilder();
        placeHolders.append("IN (");
        final int size = all.size();
        final String[] args = new String[size];
        {
            int index = 0;
            // Fills args in the collection's iteration order, so the order of args matches the
            // order of the placeholders.
            for(T x: all) {
                placeHolders.append("?,");
                args[index++] = transform.call(x);
            }
        }
        // Drops the trailing comma: three values give "IN (?,?,?)" with three args.
        final int length = placeHolders.length();
        placeHolders.delete(length - 1, length);
        placeHolders.append(')');

        return Pair.create(placeHolders.toString(), args);
    }

}
