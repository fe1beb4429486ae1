package com.synolin.utilities.android.background;

/**
 * A {@link NetworkTask} to subclass: it runs through {@link NetworkTaskExecutor#runTask(NetworkTask)}.
 *
 * @param <Result> the type of the result of {@link #doInBackground()}
 * @param <Progress> the type of the progress values
 */
public abstract class BackgroundTask<Result, Progress> extends NetworkTask<Result, Progress> {

	/**
	 * @param priority the relative priority vs all other asynchronous task requests.
	 */
	public BackgroundTask(int priority) {
		super(priority);
	}
}
