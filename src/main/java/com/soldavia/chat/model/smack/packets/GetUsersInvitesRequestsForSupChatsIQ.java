/*
 * Lists the user's pending sup chat invite requests. The jid constructor builds the get request
 * sent to server@ plus the server address, with an empty query in the list_invites namespace. The
 * collection constructor holds the parsed reply.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.client.items.SupChatInviteRequestItem;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;

public class GetUsersInvitesRequestsForSupChatsIQ extends IQ {

    private Collection<SupChatInviteRequestItem> supChatInviteRequestItems;

    public Collection<SupChatInviteRequestItem> getSupChatInviteRequestItems() {
        return supChatInviteRequestItems;
    }

    public GetUsersInvitesRequestsForSupChatsIQ(Collection<SupChatInviteRequestItem> inviteRequests) {
        // Copies the input into a new ArrayList so later changes to the caller's collection don't
        // affect the reply; null becomes an empty list.
        supChatInviteRequestItems = inviteRequests != null ? new ArrayList<>(inviteRequests) : new ArrayList<>(0);
    }

    public GetUsersInvitesRequestsForSupChatsIQ(String jid) {
        setTo("server@" + ApplicationConstants.serverAddress());
        setFrom(jid);
        setType(IQ.Type.GET);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder();

        xml.append("<").append("query").append(" xmlns=\"").append("com.soldavia.suproom.list_invites").append("\">");
        xml.append("</").append("query").append(">");

        return xml.toString();
    }
}
