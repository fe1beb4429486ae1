/*
 * Builds a set request to a sup room that carries the escaped vote as a query attribute. The from
 * address is the deviceId argument as passed.
 */
package com.soldavia.chat.model.smack.packets;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SetRatingSupChatIQ extends IQ {
	private String vote;
	public SetRatingSupChatIQ(String deviceId, String supChatJID, String vote){
		super();
		this.vote = vote;
		setTo(supChatJID);
		setFrom(deviceId);
		setType(Type.SET);
	}
	@Override
	public String getChildElementXML()
	{
		String vote=" vote=\"" + StringUtils.escapeForXML(this.vote) +"\"";
		return "<query xmlns=\"com.soldavia.supstore.vote\"" + vote + "/>";
	}
}
