/*
 * Set-type IQ addressed to the server that uploads a list of phone numbers. Each number becomes a
 * contact element with an escaped phone attribute inside a query in the contact_friends namespace.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.constants.XMPPConstants;

import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class AutoFriendingIQ extends IQ {

    public static final String AUTOFRIENDING_EXTENSION_NAMESPACE = XMPPConstants.makeNamespace("contact_friends");
    private Collection<String> numbers;

    /**
     * Keeps a reference to the given collection, so later changes to it show up in the XML; an
     * empty collection yields an empty query.
     */
    public AutoFriendingIQ(Collection<String> contactNumbers) {
        setType(Type.SET);
        setTo(ApplicationConstants.serverAddress());
        numbers = contactNumbers;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder();

        xml.append("<query xmlns=\"").append(AUTOFRIENDING_EXTENSION_NAMESPACE).append("\">");
        for (String number : numbers) {
            xml.append("<contact phone='").append(StringUtils.escapeForXML(number)).append("'/>");
        }
        xml.append("</query>");

        return xml.toString();
    }
}
