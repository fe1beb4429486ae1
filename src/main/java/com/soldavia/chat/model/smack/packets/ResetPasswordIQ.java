/*
 * Builds a set request to the server address asking for a password reset. The email is escaped and
 * wrapped in a reset_password element inside a jabber:iq:register query.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ResetPasswordIQ extends IQ {
	
	String email;

	public ResetPasswordIQ(String email) {
		this.setType(IQ.Type.SET);
		this.setTo(ApplicationConstants.serverAddress());
		this.email = email;
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"jabber:iq:register\">")
				.append("<reset_password>")
				.append(StringUtils.escapeForXML(email))
				.append("</reset_password>")
					.append("</query>");
		return builder.toString();
	}
}
