package com.soldavia.chat.model.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class XMPPChatServer$DeviceTimeChangedReceiver
	extends BroadcastReceiver
{
	/**
	 * Every broadcast received here triggers a new server-time query, whatever the intent says.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		XMPPChatServer.queryServerTime();
	}

	XMPPChatServer$DeviceTimeChangedReceiver(XMPPChatServer server)
	{
		this.server = server;
	}

	private final XMPPChatServer server;
}
