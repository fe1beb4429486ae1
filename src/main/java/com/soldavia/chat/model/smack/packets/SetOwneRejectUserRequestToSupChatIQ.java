/*
 * Builds a set request from the owner's full JID to a sup room that rejects a user's request. The
 * user's escaped JID is written as the jid attribute of a reject_user query.
 */
package com.soldavia.chat.model.smack.packets;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SetOwneRejectUserRequestToSupChatIQ extends IQ {
	private String usersJIDtoapply;
	
	public SetOwneRejectUserRequestToSupChatIQ(String myFullJID, String supChatJID, String usersJIDtoapply){
		super();
		this.usersJIDtoapply = usersJIDtoapply;
		setTo(supChatJID);
		setFrom(myFullJID);
		setType(Type.SET);
	}
	@Override
	public String getChildElementXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"com.soldavia.suproom.reject_user\" ");
		builder.append(" jid=\"").append(StringUtils.escapeForXML(usersJIDtoapply)).append("\"");
		builder.append("/>");
		return builder.toString();
	}

}
