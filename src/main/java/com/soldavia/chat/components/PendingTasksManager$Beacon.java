package com.soldavia.chat.components;

import java.util.UUID;

/**
 * Relays a task's start, progress and finish events to the manager, tagged with the marker's
 * notification ID.
 */
public final class PendingTasksManager$Beacon {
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
	private final PendingTasksManager$Marker marker;

	/**
	 * @param manager the manager instance the beacon should act as a relay with
	 * @param marker the task this beacon belongs to
	 */
	PendingTasksManager$Beacon(PendingTasksManager manager, PendingTasksManager$Marker marker) {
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
