package com.soldavia.chat.components;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synolin.utilities.reflect.Reflector;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Rebuilds up to limit registered tasks from their rows and dispatches each again under its stored
 * UUID.
 */
class PendingTasksManager$TasksRestorationCallable implements Callable<Void> {
	final PendingTasksManager manager;

	private final int limit;

	public PendingTasksManager$TasksRestorationCallable(PendingTasksManager manager, int limit) {
		this.manager = manager;
		this.limit = limit;
	}

	@Override
	public Void call() throws IOException, ClassNotFoundException {
		SQLiteDatabase db = manager.externalAgent.acquireDatabase(true);
		try {
			// limit is an int already checked positive by tasksRestoreAll.
			Cursor c = db.rawQuery("SELECT * FROM tasks_registry_table LIMIT " + Integer.toString(this.limit), null);
			if (c != null) {
				while (c.moveToNext()) {
					Class<?> taskClass = Class.forName(c.getString(c.getColumnIndexOrThrow("_task_class")));
					// Created with an empty argument array, so the stored task class must be
					// constructible without arguments.
					Externalizable task = (Externalizable) Reflector.of(taskClass).newInstance(new Object[0]);
					ByteArrayInputStream bais = new ByteArrayInputStream(c.getBlob(c.getColumnIndexOrThrow("_task_serial")));
					try {
						task.readExternal(new ObjectInputStream(bais));
					} catch (IOException e) {
						// A row whose bytes can't be read is skipped and stays in the table.
						continue;
					}
					bais.close();
					UUID taskUUID = UUID.fromString(c.getString(c.getColumnIndexOrThrow("_id")));
					// Reuses the row's UUID so that finishing the task deletes this same row.
					manager.cockTheBeacon((PendingTasksManager$Marker) task, taskUUID);
					Class<?> taskExecutorClass = Class.forName(c.getString(c.getColumnIndexOrThrow("_task_executor_class")));
					PendingTasksManager$Dispatcher dispatcher = manager.externalAgent.dispatchTask(task, taskExecutorClass);
					if (dispatcher != null) {
						if (dispatcher.dispatch()) {
							continue;
						}
					}
					// Rows whose task gets no dispatcher, or isn't dispatched, are deleted.
					PendingTasksManager.unregisterParticularTask(db, taskUUID); // unable to start the task from scratch!
				}
				c.close();
			}
			return null;
		} finally {
			manager.externalAgent.releaseDatabase(db);
		}
	}
}
