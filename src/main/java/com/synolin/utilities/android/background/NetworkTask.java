package com.synolin.utilities.android.background;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;

/**
 * A task that {@link NetworkTaskExecutor} runs once a network of the wanted priority is connected.
 * {@link #onStart()} runs on the main thread (a task submitted on another thread starts there
 * through {@link MainHandlerHolder}), {@link #doInBackground()} then on the executor's pool, and
 * {@link #onProgress(Object[])}, {@link #onFinish(Object)} and {@link #onCancelled(Object)} on the
 * main thread, through {@link TaskResultHandler}.
 *
 * @param <Result> the type of the result of {@link #doInBackground()}
 * @param <Progress> the type of the progress values
 */
public abstract class NetworkTask<Result, Progress> {

	private final int priority;

	private volatile boolean cancelled;

	private volatile Future<?> future;

	/**
	 * @param priority the relative priority vs all other asynchronous task requests.
	 */
	protected NetworkTask(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * The ranking of network types this task is checked against; the executor's by default.
	 */
	public NetworkPriorityTable getNetworkPriority() {
		return NetworkTaskExecutor.getInstance().getPriorities();
	}

	/**
	 * The lowest rank (in {@link #getNetworkPriority()}) a connected network must have for the
	 * task to run; 0, any ranked network, by default.
	 */
	public int getDesiredNetworkPriority() {
		return 0;
	}

	/**
	 * Called when no network of the wanted rank is connected.
	 *
	 * @return {@code true} to postpone the task until one connects, {@code false} to drop it.
	 */
	public boolean waitForConnection(ConnectivityManager connectivityManager, Handler mainHandler) {
		return true;
	}

	/**
	 * Runs the task now, or postpones it until a suitable network connects.
	 *
	 * @return {@code false} if the task was dropped.
	 */
	boolean execute() {
		final NetworkTaskExecutor owner = NetworkTaskExecutor.getInstance();
		final int state = owner.submitOrPostpone(this);
		if (state == 0) {
			submit(owner);
		}
		return state >= 0;
	}

	void submit(final NetworkTaskExecutor owner) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			MainHandlerHolder.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					submit(owner);
				}
			});
			return;
		}
		onStart();
		future = owner.executor.submit(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground();
				post(isCancelled() ? 2 : 3, result);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void post(int what, Object... data) {
		MainHandlerHolder.mainHandler.obtainMessage(what, new TaskMessage<Object>(this, data)).sendToTarget();
	}

	/**
	 * Called from {@link #doInBackground()}; the values reach {@link #onProgress(Object[])} on the
	 * main thread.
	 */
	@SafeVarargs
	protected final void reportProgress(Progress... values) {
		post(1, (Object[]) values);
	}

	/**
	 * Marks the task cancelled: its result then goes to {@link #onCancelled(Object)} instead of
	 * {@link #onFinish(Object)}.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		final Future<?> running = future;
		return running == null || running.cancel(mayInterruptIfRunning);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void onStart() {
	}

	public abstract Result doInBackground();

	public void onProgress(Progress... values) {
	}

	public void onFinish(Result result) {
	}

	public void onCancelled(Result result) {
	}
}
