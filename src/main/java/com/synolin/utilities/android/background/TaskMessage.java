/*
 * Pairs a task with its payload for posting to TaskResultHandler.
 */
package com.synolin.utilities.android.background;

final class TaskMessage<DataType> {

	@SafeVarargs
	public TaskMessage(NetworkTask task, DataType... data) {
		this.task = task;
		this.data = data;
	}

	public final NetworkTask task;

	public final DataType[] data;
}
