package com.soldavia.chat.components;

import android.database.sqlite.SQLiteDatabase;

import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.common.SingletonHolder;

import java.io.Externalizable;
import java.lang.reflect.Field;
import java.util.UUID;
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

	private static final SingletonHolder<PendingTasksManager> singleton = new SingletonHolder<PendingTasksManager>(PendingTasksManager.class, PendingTasksManager$ExternalAgent.class);
	
	/**
	 * Must be called once, before getInstance; a second call fails with the "initialized already"
	 * message.
	 */
	public static void init(PendingTasksManager$ExternalAgent externalAgent) {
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
	final PendingTasksManager$ExternalAgent externalAgent;
	
	private PendingTasksManager(PendingTasksManager$ExternalAgent externalAgent) {
		this.externalAgent = externalAgent;
	}

	final void notifyManagerEvent(int what, int notificationID, Object data) {
		NotificationCenter.postNotification(what, notificationID, 0, data);
	}
	
	public PendingTasksManager$Beacon getBeaconFor(PendingTasksManager$Marker marker) {
		return new PendingTasksManager$Beacon(this, marker);
	}
	
	/**
	 * Puts a beacon into the marker's BEACON field (creating it if missing) and binds it to the
	 * given UUID, or to a random one if none is given.
	 * @return the bound UUID, or null if the field can't be accessed
	 */
	final UUID cockTheBeacon(PendingTasksManager$Marker marker, UUID taskUUID) {
		final Class<?> thisClass = marker.getClass();
		try {
			// getDeclaredField looks only at the marker's own class, so a BEACON field declared in
			// a superclass is not found and raises the RuntimeException below.
			Field field = thisClass.getDeclaredField(BEACON_FIELD_NAME);
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			PendingTasksManager$Beacon beacon = (PendingTasksManager$Beacon) field.get(marker);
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
	public <T extends PendingTasksManager$Marker & Externalizable> Future<UUID> taskRegister(T task, Class<?> taskExecutorClass) {
		return executorService.submit(new PendingTasksManager$TaskRegistrationCallable<T>(this, task, taskExecutorClass));
	}
	
	public Future<Boolean> taskUnregister(UUID taskUUID) {
		return executorService.submit(new PendingTasksManager$TaskUnregistrationCallable(this, taskUUID));
	}

	public void tasksRestoreAll(int limit) {
		// limit is appended to the restoration query's LIMIT clause, so only positive values are
		// accepted.
		if (limit <= 0) {
			throw new IllegalArgumentException("limit should receive positive values!");
		}
		executorService.submit(new PendingTasksManager$TasksRestorationCallable(this, limit));
	}
	
}
