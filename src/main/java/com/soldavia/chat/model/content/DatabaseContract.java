/*
 * Holds the table and column name constants for two tables and builds the database version number.
 * Each nested table class implements BaseColumns, so its _ID column name comes from there,
 * alongside the names declared here.
 */
package com.soldavia.chat.model.content;

import android.provider.BaseColumns;

/**
 * Database contract class that provides all the necessary structure for each table in the database.
 */

public final class DatabaseContract {
    private static final int DATABASE_MINOR_VERSION = 5;

    /**
     * Packs major into the upper 16 bits and the minor version into the lower bits; for example,
     * major 6 gives (6 << 16) | 5 = 393221.
     */
    static int makeDatabaseVersion(short major) {
        return (major << 16) | DATABASE_MINOR_VERSION;
    }

    private DatabaseContract() {

    }

    public abstract class LastEnteredMessagesTextTable implements BaseColumns {
        public static final String NAME = "last_entered_messages_text_table";

        public static final String _LAST_ENTERED_MESSAGE_TEXT = "_last_entered_message_text";
        public static final String _LAST_ENTERED_MESSAGE_NEEDS_RESTORE = "_last_entered_message_needs_restore";


    }

    public abstract class TasksRegistryTable implements BaseColumns {
        public static final String NAME = "tasks_registry_table";

        public static final String _TASK_CLASS = "_task_class";
        public static final String _TASK_EXECUTOR_CLASS = "_task_executor_class";
        public static final String _TASK_REGISTERED_TIME = "_task_start_time";
        public static final String _TASK_SERIAL = "_task_serial";

    }


}
