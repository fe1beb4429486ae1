package com.soldavia.chat.components;

/**
 * Obtained from the external agent; registration and restoration keep a task only when dispatch
 * returns true.
 */
public interface PendingTasksManager$Dispatcher {
	/**
	 * Dispatches the task that the dispatcher is associated to.
	 * @return true if the task has been dispatched, false otherwise
	 */
	public boolean dispatch();
}
