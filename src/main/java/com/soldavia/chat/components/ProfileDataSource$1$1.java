package com.soldavia.chat.components;

import com.soldavia.chat.model.remote.XMPPChatServerBase;

import java.util.Arrays;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Server task that loads the user's vCard. On every outcome it wakes one waiter and releases the
 * queue thread.
 */
class ProfileDataSource$1$1 extends XMPPChatServerBase.ServerTask {
	final ProfileDataSource$1 parent;

	ProfileDataSource$1$1(ProfileDataSource$1 parent, String serverTaskLoadProfile) {
		super(serverTaskLoadProfile);
		this.parent = parent;
	}

	/**
	 * notify wakes a single waiting thread. The release matches the acquire made in
	 * loadProfileAsync.
	 */
	public void notifyLoadProfileMonitor() {
		synchronized (parent.dataSource.loadProfileMonitor) {
			parent.dataSource.loadProfileMonitor.notify();
		}
		parent.dataSource.releaseQueueThread();
	}

	@Override
	public void perform(XMPPConnection c) throws XMPPException {
		try {
			VCard v = new VCard();
			v.load(c);
			// stores the loaded profile before the waiting thread is woken up
			parent.dataSource.updateProfile(Arrays.asList(v));
		} finally {
			notifyLoadProfileMonitor();
		}
	}

	@Override
	public void onNotConnected(XMPPConnection c) {
		// releases the thread waiting for the profile
		notifyLoadProfileMonitor();
	}
}
