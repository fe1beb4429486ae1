/*
 * Get-type IQ sent to the server component asking how many sup chat invite requests the user has;
 * the int constructor builds the parsed reply that carries the count.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import org.jivesoftware.smack.packet.IQ;

public class GetUsersInvitesRequestsCOUNTForSupChatsIQ extends IQ {

    private int supChatInviteRequestCOUNT;

    public int getSupChatInviteRequestCOUNT() {
        return supChatInviteRequestCOUNT;
    }

    public GetUsersInvitesRequestsCOUNTForSupChatsIQ(int count) {
        supChatInviteRequestCOUNT = count;
    }

    /**
     * Addressed to server@ plus the server address, with the caller's jid as the sender.
     */
    public GetUsersInvitesRequestsCOUNTForSupChatsIQ(String jid) {
        setTo("server@" + ApplicationConstants.serverAddress());
        setFrom(jid);
        setType(IQ.Type.GET);
    }

    @Override
    public String getChildElementXML() {
        String xml = "";

        xml = "<query xmlns=\"com.soldavia.suproom.list_invites_count\">"
                + "</query>";

        return xml;
    }
}
