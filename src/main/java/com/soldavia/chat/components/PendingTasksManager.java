package com.soldavia.chat.components;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.common.SingletonHolder;
import com.synolin.utilities.reflect.Reflector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Registers tasks in a database table, restores them later and relays their events. Registration,
 * unregistration and restoration all run in submission order on one worker thread.
 */
public class PendingTasksManager {
	private static final String TAG = PendingTasksManager.class.getSimpleName();
	private static final String BEACON_FIELD_NAME = "BEACON";

	private static final SingletonHolder<PendingTasksManager> singleton = new SingletonHolder<PendingTasksManager>(PendingTasksManager.class, ExternalAgent.class);
	
	/**
	 * Must be called once, before getInstance; a second call fails with the "initialized already"
	 * message.
	 */
	public static void init(ExternalAgent externalAgent) {
		singleton.create(TAG + " has been initialized already!", externalAgent);
	}

	public static PendingTasksManager getInstance() {
		return singleton.get(TAG + " hasn't been initialized yet!");
	}

	/**
	 * One thread keeps registration, unregistration and restoration from interleaving on the
	 * registry table.
	 */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	final ExternalAgent externalAgent;
	
	private PendingTasksManager(ExternalAgent externalAgent) {
		this.externalAgent = externalAgent;
	}

	final void notifyManagerEvent(int what, int notificationID, Object data) {
		NotificationCenter.postNotification(what, notificationID, 0, data);
	}
	
	public Beacon getBeaconFor(Marker marker) {
		return new Beacon(this, marker);
	}
	
	/**
	 * Puts a beacon into the marker's BEACON field (creating it if missing) and binds it to the
	 * given UUID, or to a random one if none is given.
	 * @return the bound UUID, or null if the field can't be accessed
	 */
	final UUID cockTheBeacon(Marker marker, UUID taskUUID) {
		final Class<?> thisClass = marker.getClass();
		try {
			// getDeclaredField looks only at the marker's own class, so a BEACON field declared in
			// a superclass is not found and raises the RuntimeException below.
			Field field = thisClass.getDeclaredField(BEACON_FIELD_NAME);
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			Beacon beacon = (Beacon) field.get(marker);
			if (beacon == null) {
				beacon = getBeaconFor(marker);
				field.set(marker, beacon);
			}
			// A null UUID means a new registration. Restoration passes the stored UUID so the
			// beacon keeps pointing at the same row.
			UUID boundUUID = taskUUID == null ? UUID.randomUUID() : taskUUID;
			beacon.setTaskUUID(boundUUID);
			return boundUUID;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException("You MUST declare a field named " + BEACON_FIELD_NAME, e);
		} catch (IllegalAccessException e) {
			return null;
		}
	}
	
	/**
	 * True when at least one row with that UUID was deleted. False when the task was never
	 * registered or has already been removed.
	 */
	static boolean unregisterParticularTask(SQLiteDatabase db, UUID taskUUID) {
		return db.delete(
				"tasks_registry_table", "_id=?", new String[] {
					taskUUID.toString()
				}
				) != 0;
	}

	/**
	 * The future yields null when the task can't be dispatched, serialized or stored.
	 */
	public <T extends Marker & Externalizable> Future<UUID> taskRegister(T task, Class<?> taskExecutorClass) {
		return executorService.submit(new TaskRegistrationCallable<T>(this, task, taskExecutorClass));
	}
	
	public Future<Boolean> taskUnregister(UUID taskUUID) {
		return executorService.submit(new TaskUnregistrationCallable(this, taskUUID));
	}

	public void tasksRestoreAll(int limit) {
		// limit is appended to the restoration query's LIMIT clause, so only positive values are
		// accepted.
		if (limit <= 0) {
			throw new IllegalArgumentException("limit should receive positive values!");
		}
		executorService.submit(new TasksRestorationCallable(this, limit));
	}
	

	/**
	 * Implemented by the tasks that a pending tasks manager can register.
	 */
	public interface Marker {
		/**
		 * @return the notification ID posted along with the events of the task
		 */
		public int getNotificationID();
	}

	/**
	 * Obtained from the external agent; registration and restoration keep a task only when dispatch
	 * returns true.
	 */
	public interface Dispatcher {
		/**
		 * Dispatches the task that the dispatcher is associated to.
		 * @return true if the task has been dispatched, false otherwise
		 */
		public boolean dispatch();
	}

	/**
	 * Provides the database holding the tasks registry and dispatches tasks to their executors.
	 */
	public interface ExternalAgent {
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
		public Dispatcher dispatchTask(Object task, Class<?> taskExecutorClass);
	}

	/**
	 * Relays a task's start, progress and finish events to the manager, tagged with the marker's
	 * notification ID.
	 */
	public static final class Beacon {
		private static final int PENDING_TASK_HAS_STARTED = 262145;
		private static final int PENDING_TASK_HAS_PROGRESSED = 262146;
		private static final int PENDING_TASK_HAS_FINISHED = 262147;

		/**
		 * Stays null until cockTheBeacon binds a UUID; notifyFinish unregisters whatever is held here.
		 */
		private UUID taskUUID;

		/**
		 * The manager the beacon relays the task's events to
		 */
		final PendingTasksManager manager;

		/**
		 * The marker representing the pending task associated to the beacon
		 */
		private final Marker marker;

		/**
		 * @param manager the manager instance the beacon should act as a relay with
		 * @param marker the task this beacon belongs to
		 */
		Beacon(PendingTasksManager manager, Marker marker) {
			this.manager = manager;
			this.marker = marker;
		}

		/**
		 * Sets the UUID under which the task is registered.
		 * @param taskUUID the UUID of the task
		 */
		final void setTaskUUID(UUID taskUUID) {
			this.taskUUID = taskUUID;
		}

		/**
		 * Posts the start event of the task
		 * @param data the data posted with the event
		 */
		public void notifyStart(Object data) {
			manager.notifyManagerEvent(PENDING_TASK_HAS_STARTED, marker.getNotificationID(), data);
		}

		/**
		 * Posts a progress event of the task
		 * @param data the data posted with the event
		 */
		public void notifyProgress(Object data) {
			manager.notifyManagerEvent(PENDING_TASK_HAS_PROGRESSED, marker.getNotificationID(), data);
		}

		/**
		 * Posts the finish event of the task and unregisters it
		 * @param data the data posted with the event
		 */
		public void notifyFinish(Object data) {
			manager.notifyManagerEvent(PENDING_TASK_HAS_FINISHED, marker.getNotificationID(), data);
			// Goes through the singleton rather than the manager field. The removal is queued on the
			// worker thread and its future is not awaited.
			PendingTasksManager.getInstance().taskUnregister(taskUUID);
		}
	}

	/**
	 * Order matters: the dispatcher is obtained first, then the task is serialized, the beacon bound
	 * and the row inserted, and only then is the task dispatched.
	 */
	static class TaskRegistrationCallable<T extends Marker & Externalizable> implements Callable<UUID> {
		final PendingTasksManager manager;

		private final T task;
		private final Class<?> taskExecutorClass;

		public TaskRegistrationCallable(PendingTasksManager manager, T task, Class<?> executorClass) {
			this.manager = manager;
			this.task = task;
			this.taskExecutorClass = executorClass;
		}

		@Override
		public UUID call() {
			// Asking for a dispatcher before touching the database means an undispatchable task leaves
			// no row behind.
			Dispatcher dispatcher = manager.externalAgent.dispatchTask(this.task, this.taskExecutorClass);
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
						PendingTasksManager.unregisterParticularTask(db, taskUUID);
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

	/**
	 * Deletes one registry row on the manager's worker thread. The Boolean is true only if a row was
	 * removed.
	 */
	static class TaskUnregistrationCallable implements Callable<Boolean> {
		final PendingTasksManager manager;

		public final UUID taskUUID;

		public TaskUnregistrationCallable(PendingTasksManager manager, UUID taskUUID) {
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

	/**
	 * Rebuilds up to limit registered tasks from their rows and dispatches each again under its stored
	 * UUID.
	 */
	static class TasksRestorationCallable implements Callable<Void> {
		final PendingTasksManager manager;

		private final int limit;

		public TasksRestorationCallable(PendingTasksManager manager, int limit) {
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
					try {
					while (c.moveToNext()) {
						Class<?> taskClass;
						try {
							taskClass = Class.forName(c.getString(c.getColumnIndexOrThrow("_task_class")));
						} catch (ClassNotFoundException e) {
							PendingTasksManager.unregisterParticularTask(db, UUID.fromString(c.getString(c.getColumnIndexOrThrow("_id"))));
							continue;
						}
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
						manager.cockTheBeacon((Marker) task, taskUUID);
						Class<?> taskExecutorClass = Class.forName(c.getString(c.getColumnIndexOrThrow("_task_executor_class")));
						Dispatcher dispatcher = manager.externalAgent.dispatchTask(task, taskExecutorClass);
						if (dispatcher != null) {
							if (dispatcher.dispatch()) {
								continue;
							}
						}
						// Rows whose task gets no dispatcher, or isn't dispatched, are deleted.
						PendingTasksManager.unregisterParticularTask(db, taskUUID); // unable to start the task from scratch!
					}
					} finally {
						c.close();
					}
				}
				return null;
			} finally {
				manager.externalAgent.releaseDatabase(db);
			}
		}
	}
}
