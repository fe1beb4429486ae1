package com.soldavia.chat.components;

/**
 * Implemented by the tasks that a pending tasks manager can register.
 */
public interface PendingTasksManager$Marker {
	/**
	 * @return the notification ID posted along with the events of the task
	 */
	public int getNotificationID();
}
