/*
 * Reacts to connectivity broadcasts by releasing postponed tasks whose desired priority the
 * reported network satisfies. It scans the executor's postponedTasks under that queue's lock,
 * resubmitting and removing each qualifying task. When the queue empties, it clears the executor's
 * networkReceiver and unregisters itself, so a fresh receiver is registered at the next
 * postponement.
 */
package com.synolin.utilities.android.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Iterator;

class NetworkChangeReceiver extends BroadcastReceiver {

	final NetworkTaskExecutor owner;

	NetworkChangeReceiver(NetworkTaskExecutor owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Skips the sticky broadcast delivered at registration, so only later changes release
		// tasks.
		if (isInitialStickyBroadcast()) {
			return;
		}
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
				false)) {
			return;
		}
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo;
		// Before JELLY_BEAN_MR1 the NetworkInfo comes as an extra; later it is looked up by the
		// type extra, which is -1 when absent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			networkInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		} else {
			networkInfo = connectivityManager.getNetworkInfo(intent.getIntExtra(
					ConnectivityManager.EXTRA_NETWORK_TYPE, -1));
		}
		if (networkInfo == null || networkInfo.isFailover()) {
			return;
		}
		// A broadcast about a network going down can still release tasks if another network is
		// active.
		if (!networkInfo.isConnectedOrConnecting()) {
			networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null) {
				return;
			}
		}
		synchronized (owner.postponedTasks) {
			for (Iterator<NetworkTask> iter = owner.postponedTasks.iterator(); iter
					.hasNext();) {
				final NetworkTask task = iter.next();
				// This is the position of the network's type in the task's table, or -1 if absent.
				// For example, WiFi at position 2 releases tasks wanting 2 or less.
				final int networkPriority = task.getNetworkPriority()
						.getNetworkTypeForPriority(networkInfo.getType());
				if (networkPriority >= task.getDesiredNetworkPriority()) {
					task.submit(owner);
					iter.remove();
				}
			}
			if (owner.postponedTasks.isEmpty()) {
				owner.networkReceiver = null;
				context.unregisterReceiver(this);
			}
		}
	}
}
