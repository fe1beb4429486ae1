package com.soldavia.chat.components;

import android.content.SharedPreferences;

import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.synolin.utilities.common.Ref;

import org.jivesoftware.smackx.packet.VCard;

/**
 * Posted by onWriteItems. Carries the editor the callback fills and the vCard and Ref keys of the
 * gate it opens.
 */
class ProfileDataSource$2 implements Runnable {
	final ProfileDataSource dataSource;
	final VCard currentVCard;
	final SharedPreferences.Editor prefsEditor;
	final Profile profile;
	final Ref spinWait;

	ProfileDataSource$2(ProfileDataSource dataSource, VCard currentVCard, SharedPreferences.Editor prefsEditor, Profile profile, Ref spinWait) {
		this.dataSource = dataSource;
		this.currentVCard = currentVCard;
		this.prefsEditor = prefsEditor;
		this.profile = profile;
		this.spinWait = spinWait;
	}

	@Override
	public void run() {
		// The callback, not run(), releases the queue thread, so the count stays taken until the
		// save answers.
		XMPPChatServer.saveVCard(currentVCard, new ProfileDataSource$2$1(this));
	}
}
