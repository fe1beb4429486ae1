package com.soldavia.chat.components;

import android.database.sqlite.SQLiteDatabase;

/**
 * Provides the database holding the tasks registry and dispatches tasks to their executors.
 */
public interface PendingTasksManager$ExternalAgent {
	/**
	 * Acquires the database holding the tasks registry. Every acquired instance is handed back
	 * through {@link #releaseDatabase(SQLiteDatabase)}.
	 * @param tasksRegistry true when the database is acquired to access the tasks registry
	 * @return the database
	 */
	public SQLiteDatabase acquireDatabase(boolean tasksRegistry);

	/**
	 * Releases a database acquired by the manager.
	 * @param db the database acquired by the manager.
	 */
	public void releaseDatabase(SQLiteDatabase db);

	/**
	 * Prepares the dispatch of a task to an executor of the given class.
	 * @param task the task marker to dispatch
	 * @param taskExecutorClass the class of the executor that should run the task
	 * @return a dispatcher for the task, or null if the task can't be dispatched
	 */
	public PendingTasksManager$Dispatcher dispatchTask(Object task, Class<?> taskExecutorClass);
}
