/*
 * Get-type IQ that requests the sender's supservice roster with jids_only set to true, and also
 * holds the JIDs that GetMySupservicesIQProvider parses from the reply.
 */
package com.soldavia.chat.model.smack.packets;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;

public class GetMySupservicesIQ extends IQ {

    private Collection<String> supsJIDs = new ArrayList<String>();

    public GetMySupservicesIQ(String myJID) {
        setType(IQ.Type.GET);
        setFrom(myJID);
    }

    /**
     * Reply-side constructor; the type is not set here, and the provider sets ERROR when the list
     * is empty.
     */
    public GetMySupservicesIQ(Collection<String> _supsJIDs) {
        supsJIDs = _supsJIDs;
    }

    @Override
    public String getChildElementXML() {
        String xml = "";

        xml = "<" + "query" + " xmlns=\"jabber:iq:suproster\" "
                + "jids_only=\"true\">"
                + "</" + "query" + ">";

        return xml;
    }

    public Collection<String> getSupsJIDs() {
        return supsJIDs;
    }

}
