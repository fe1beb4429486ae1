/*
 * Builds a set request with an empty android.push query, sent from the given full JID and carrying
 * no other data.
 */
package com.soldavia.chat.model.smack.packets;

import org.jivesoftware.smack.packet.IQ;

public class SetPushAndoidIQ extends IQ {

    public SetPushAndoidIQ(String myFullJid){
        super();
        setType(Type.SET);
        setFrom(myFullJid);
    }
    @Override
    public String getChildElementXML()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"android.push\">")
                .append("</query>");
        return builder.toString();
    }
}
