package com.soldavia.chat.components;

import com.soldavia.chat.model.remote.XMPPChatServer;

/**
 * Posted by loadProfileAsync; hands the vCard load to the XMPP server's task queue.
 */
class ProfileDataSource$1 implements Runnable {
	final ProfileDataSource dataSource;

	ProfileDataSource$1(ProfileDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void run() {
		XMPPChatServer.submitTask(new ProfileDataSource$1$1(this, "serverTaskLoadProfile"));
	}
}
