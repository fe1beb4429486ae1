/*
 * Runs network tasks on a shared executor, holding tasks back until a network they rank high
 * enough is connected. A single instance is created through initialize or initializeDefault and
 * fetched with getInstance. submitOrPostpone checks current networks against the task's priority
 * table. A task that can wait is queued in postponedTasks, and a connectivity receiver is
 * registered to resubmit it later. postponedTasks and networkReceiver are shared with that
 * receiver and change only while the queue's lock is held.
 */
package com.synolin.utilities.android.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.synolin.utilities.android.BaseApplication;
import com.synolin.utilities.common.SingletonHolder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkTaskExecutor {

	static final /* non-private */String TAG = NetworkTaskExecutor.class
			.getSimpleName();

	private static final int CORE_COUNT = Runtime.getRuntime()
			.availableProcessors();

	private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

	final Queue<NetworkTask> postponedTasks = new ArrayDeque<NetworkTask>();

	private static final SingletonHolder<NetworkTaskExecutor> instanceHolder = new SingletonHolder<NetworkTaskExecutor>(
			NetworkTaskExecutor.class, Context.class, ExecutorService.class);

	private NetworkPriorityTable priorities;

	private final Context appContext;

	final ExecutorService executor;

	BroadcastReceiver networkReceiver;

	private NetworkTaskExecutor(Context context, ExecutorService executor) {
		this.appContext = context;
		this.executor = executor;
		priorities = new NetworkPriorityBuilder().build();
	}

	public synchronized final NetworkPriorityTable getPriorities() {
		return priorities;
	}

	private void registerNetworkReceiver() {
		if (networkReceiver == null) {
			networkReceiver = new NetworkChangeReceiver(this);
			final IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			appContext.registerReceiver(networkReceiver, filter);
		}
	}

	/**
	 * Finds the highest table position among available, connected networks and compares it with
	 * the task's desired priority. With the newer default table (bluetooth 0, mobile 1, WiFi 2,
	 * WiMAX 3, ethernet 4), mobile plus WiFi connected gives 2, which meets a desired 2 but not 3.
	 * If no connected type is in the table, the result stays 0.
	 */
	private static boolean isNetworkPriorityMet(ConnectivityManager cm,
			NetworkTask task) {
		final NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
		if (networkInfos == null || networkInfos.length == 0) {
			return false;
		}
		final List<NetworkInfo> enabledInfos = new ArrayList<NetworkInfo>(
				Arrays.asList(networkInfos));
		// Iterates backwards so that removing an entry does not skip the next one.
		for (int i = enabledInfos.size() - 1; i >= 0; i--) {
			final NetworkInfo info = enabledInfos.get(i);
			if (!info.isAvailable() || !info.isConnectedOrConnecting()) {
				enabledInfos.remove(info);
			}
		}
		if (enabledInfos.isEmpty()) {
			return false;
		}
		final NetworkPriorityTable priorityTable = task.getNetworkPriority();
		final int count = priorityTable.getCount();
		int priority = 0;
		for (int i = 0; i < count; i++) {
			for (NetworkInfo info : enabledInfos) {
				if (info.getType() == priorityTable.getPriority(i)) {
					priority = priorityTable.getNetworkType(i);
					enabledInfos.remove(info);
					break;
				}
			}
		}
		return priority >= task.getDesiredNetworkPriority();
	}

	/* non-private */final int submitOrPostpone(NetworkTask task) {
		// Returns 0 when the task may run now, 1 when it is queued for a later connectivity
		// change, and -1 when waitForConnection declines to wait.
		final ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!isNetworkPriorityMet(cm, task)) {
			if (task.waitForConnection(cm, MainHandlerHolder.mainHandler)) {
				synchronized (postponedTasks) {
					if (postponedTasks.offer(task)) {
						// Registered under the queue lock, so it cannot interleave with the
						// receiver clearing networkReceiver and unregistering.
						registerNetworkReceiver();
						return 1;
					} else {
						throw new Error("Postponed task queue exceeded!");
					}
				}
			}
			return -1;
		}
		return 0;
	}

	public static void initialize(Context context, ExecutorService executor) {
		instanceHolder.create(null, context, executor);
	}

	public static void initializeDefault() {
		// The default pool has a core size equal to the processor count, a maximum of twice that,
		// a 5-second keep-alive and an unbounded queue.
		initialize(
				BaseApplication.getInstance(),
				new ThreadPoolExecutor(CORE_COUNT, CORE_COUNT * 2, 5,
						KEEP_ALIVE_UNIT, new LinkedBlockingQueue<Runnable>()));
	}

	public static NetworkTaskExecutor getInstance() {
		return instanceHolder.get(null);
	}

	public boolean executeTask(NetworkTask task) {
		return task.execute();
	}

	/**
	 * Relies on the instance created by initialize or initializeDefault.
	 */
	public static boolean runTask(NetworkTask task) {
		return getInstance().executeTask(task);
	}
}
