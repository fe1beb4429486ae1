/*
 * Builds a set request from the user's full JID to a sup room, asking to join through an empty
 * request_invite query.
 */
package com.soldavia.chat.model.smack.packets;

import org.jivesoftware.smack.packet.IQ;

public class SetUserAskJoinToSupChatIQ extends IQ {
	public SetUserAskJoinToSupChatIQ(String myFullJID, String supChatJID){
		super();
		setTo(supChatJID);
		setFrom(myFullJID);
		setType(Type.SET);
	}
	
	@Override
	public String getChildElementXML()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"com.soldavia.suproom.request_invite\">")
		.append("</query>");
		return builder.toString();
	}
	

}
