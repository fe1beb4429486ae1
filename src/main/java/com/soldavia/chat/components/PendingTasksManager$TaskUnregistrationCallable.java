package com.soldavia.chat.components;

import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Deletes one registry row on the manager's worker thread. The Boolean is true only if a row was
 * removed.
 */
class PendingTasksManager$TaskUnregistrationCallable implements Callable<Boolean> {
	final PendingTasksManager manager;

	public final UUID taskUUID;

	public PendingTasksManager$TaskUnregistrationCallable(PendingTasksManager manager, UUID taskUUID) {
		this.manager = manager;
		this.taskUUID = taskUUID;
	}

	@Override
	public Boolean call() {
		SQLiteDatabase db = manager.externalAgent.acquireDatabase(true);
		try {
			return PendingTasksManager.unregisterParticularTask(db, taskUUID);
		} finally {
			// The database is handed back even if the delete throws.
			manager.externalAgent.releaseDatabase(db);
		}
	}
}
