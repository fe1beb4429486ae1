package com.soldavia.chat.components;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Order matters: the dispatcher is obtained first, then the task is serialized, the beacon bound
 * and the row inserted, and only then is the task dispatched.
 */
class PendingTasksManager$TaskRegistrationCallable<T extends PendingTasksManager$Marker & Externalizable> implements Callable<UUID> {
	final PendingTasksManager manager;

	private final T task;
	private final Class<?> taskExecutorClass;

	public PendingTasksManager$TaskRegistrationCallable(PendingTasksManager manager, T task, Class<?> executorClass) {
		this.manager = manager;
		this.task = task;
		this.taskExecutorClass = executorClass;
	}

	@Override
	public UUID call() {
		// Asking for a dispatcher before touching the database means an undispatchable task leaves
		// no row behind.
		PendingTasksManager$Dispatcher dispatcher = manager.externalAgent.dispatchTask(this.task, this.taskExecutorClass);
		if (dispatcher == null) {
			return null; // unable to dispatch task
		}

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			this.task.writeExternal(oos);
			SQLiteDatabase db = manager.externalAgent.acquireDatabase(true);
			try {
				UUID taskUUID = manager.cockTheBeacon(task, null);
				if (taskUUID == null) {
					return null; // unable to register task
				}
				// ObjectOutputStream buffers block data, so it is flushed before toByteArray reads
				// the bytes.
				oos.flush();
				ContentValues values = new ContentValues();
				values.put("_id", taskUUID.toString());
				values.put("_task_class", this.task.getClass().getName());
				values.put("_task_executor_class", this.taskExecutorClass.getName());
				values.put("_task_serial", baos.toByteArray());
				if (db.insert("tasks_registry_table", null, values) != -1) {
					// Dispatch runs only once the row exists, so a started task can always be
					// found and unregistered by its UUID.
					if (dispatcher.dispatch()) {
						return taskUUID;
					}
				}
			} finally {
				manager.externalAgent.releaseDatabase(db);
				baos.close();
				oos.close();
			}
		} catch (IOException e) {	
		}
		// Any IOException from serializing or closing also ends here with null.
		return null; // unable to register task
	}
}
