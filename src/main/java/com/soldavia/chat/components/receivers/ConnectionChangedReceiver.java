/*
 * Handles connectivity broadcasts by reading the active network. If a connection exists on a
 * different network type from the one the application has recorded, or the application is in
 * offline mode, a background reconnect attempt starts. If connectivity is lost while a profile is
 * cached and the application is not yet offline, the application switches to offline mode. Two
 * static flags are shared by all instances and stop a new attempt or follow-up while one is
 * pending.
 */
package com.soldavia.chat.components.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.remote.XMPPChatServer;

public class ConnectionChangedReceiver extends BroadcastReceiver {
	static boolean postedConnect, postDelayedConnect;

	private boolean netTypeChanged(NetworkInfo networkInfo) {
		final SoldaviaApplication application = SoldaviaApplication.getInstance();
		final NetworkInfo usedNetwork = application.getUsedNetwork();
		// When no network is recorded, any connected network counts as a change.
		return ((usedNetwork == null) || (usedNetwork.getType() != networkInfo.getType()));
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context
				.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		boolean connected = (networkInfo != null) && networkInfo.isConnected();
		if (connected && netTypeChanged(networkInfo)) {
			tryConnectAndWaitNext(context);
		} else {
			if (connected && SoldaviaApplication.isOfflineMode()) {
				tryConnectAndWaitNext(context);
			} else {
				if (!connected && (ProfileDataSource.getInstance().getCachedProfile() != null) && !SoldaviaApplication
						.isOfflineMode()) {
					SoldaviaApplication.getInstance().onUserLoginOfflineMode(null);
				}
			}
		}
	}

	private void tryConnectAndWaitNext(final Context context) {
		if (!postedConnect) {
			postedConnect = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					XMPPChatServer.getInstance().getConnection();
					Looper.prepare();
					try {
						// Sleeps 8162 ms before checking whether the connection is usable.
						Thread.sleep(8162);
						// The connection made above counts as usable before it is logged in again.
						if (!XMPPChatServer.isConnectionUsable() || SoldaviaApplication.isOfflineMode()) {
							SessionManager.setForceReconnect(true);
							SessionManager.login(context);
						}
						// postConnect runs whether or not the sleep was interrupted, so
						// postedConnect is cleared later and a new attempt can start.
						postConnect(context);
					} catch (InterruptedException e) {
						postConnect(context);
					}
				}
			}).start();
		}
	}

	final void postConnect(final Context context) {
		if (!postDelayedConnect) {
			postDelayedConnect = true;
			// The follow-up runs on the main thread 12162 ms after it is posted and repeats the
			// usable-or-offline check.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					// postedConnect is cleared before the login call and postDelayedConnect only
					// after it, so a broadcast arriving during this check can start a new attempt
					// but cannot post a second follow-up.
					postedConnect = false;
					// Smack's reconnection manager may have logged the connection in again by itself.
					if (!XMPPChatServer.isConnectionUsable() || SoldaviaApplication.isOfflineMode()) {
						SessionManager.setForceReconnect(true);
						SessionManager.login(context);
					}
					postDelayedConnect = false;
				}
			}, 12162);
		}
	}
}
