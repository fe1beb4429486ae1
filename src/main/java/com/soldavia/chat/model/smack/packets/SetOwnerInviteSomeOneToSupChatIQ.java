/*
 * Builds a set request from the owner's full JID to a sup room that invites users. Each invited
 * user is listed as one item element carrying an escaped jid attribute.
 */
package com.soldavia.chat.model.smack.packets;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SetOwnerInviteSomeOneToSupChatIQ extends IQ {

	private Collection<String> usersJIDS;
	
	public SetOwnerInviteSomeOneToSupChatIQ(String myFullJID, String supChatJID, List<String> usersJIDS){
		super();
		this.usersJIDS = usersJIDS;
		setTo(supChatJID);
		setFrom(myFullJID);
		setType(Type.SET);
	}
	@Override
	public String getChildElementXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"com.soldavia.suproom.invite\">");
		
			// Null or empty JIDs are skipped, so a list of only those gives an empty query
			// element. The remaining JIDs keep their list order.
			for(String valueJID : usersJIDS){
				if(!TextUtils.isEmpty(valueJID))
					builder.append("<item ")
						.append("jid=\"").append(StringUtils.escapeForXML(valueJID)).append("\"")
						.append(" />");
	    	}
		
		builder.append("</query>");
		return builder.toString();
	}

}
