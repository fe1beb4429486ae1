package com.soldavia.chat.components;

import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.util.Callback;
import com.synolin.utilities.concurrent.CountGate;

import org.jivesoftware.smack.XMPPException;

/**
 * Receives the result of saving the vCard posted by onWriteItems.
 */
class ProfileDataSource$2$1 extends Callback<Void, XMPPException> {
	final ProfileDataSource$2 parent;

	ProfileDataSource$2$1(ProfileDataSource$2 parent) {
		this.parent = parent;
	}

	@Override
	public void onComplete(Void result) {
		parent.prefsEditor.putString(ProfileDataSource.PROFILE_ITEM_KEY, Profile.toJSON(parent.profile));
	}

	@Override
	public void onError(XMPPException error) {
		// the profile is not stored when the vCard couldn't be saved
	}

	@Override
	public void anyway() {
		// Opens the gate onWriteItems waits on, after success or error, then gives back this
		// save's queue-thread count.
		CountGate.increment(parent.currentVCard, parent.spinWait);
		parent.dataSource.releaseQueueThread();
	}
}
