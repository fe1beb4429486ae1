/*
 * Each new instance registers itself with the given context for ACTION_TIME_TICK, which the system
 * sends once a minute; subclasses supply onReceive.
 */
package com.soldavia.chat.components.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class TimeTickReceiver extends BroadcastReceiver {

	public TimeTickReceiver(Context context) {
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
	}
}
