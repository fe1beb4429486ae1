package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import org.jivesoftware.smack.packet.IQ;

/**
 * SET request deleting the sender's account; before login it names the account by its sender, as
 * the verification query does, and the server drops it only while it is not verified.
 */
public class DeleteAccountIQ extends IQ {

	public DeleteAccountIQ(String username) {
		this.setType(IQ.Type.SET);
		this.setFrom(username + "@" + ApplicationConstants.serverAddress());
	}

	@Override
	public String getChildElementXML() {
		return "<query xmlns=\"com.soldavia.chat.delete_account\"/>";
	}
}
