package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.SupChatInviteRequestItem;
import com.soldavia.chat.model.smack.packets.GetUsersInvitesRequestsForSupChatsIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Fetches the invites and join requests for the user's sup chats, using a prepared IQ.
 */
class XMPPChatServer$GetYourSupChatsInvitesRequests
    extends XMPPChatServer$ExternalCallbackTask<Collection<SupChatInviteRequestItem>, Exception>
{
    public XMPPChatServer$GetYourSupChatsInvitesRequests(
    		String name, GetUsersInvitesRequestsForSupChatsIQ invitesrequestesiq,
                                     Callback<Collection<SupChatInviteRequestItem>, Exception> cb)
    {
        super(name, Exception.class, cb);
        invitesrequestesIQ = invitesrequestesiq;
    }

    @Override
    public Collection<SupChatInviteRequestItem> performImpl(XMPPConnection connection)
    {

        Collection<SupChatInviteRequestItem> result;
        // An unauthenticated connection sends nothing and yields an empty list, so the callback
        // never receives null from this path.
        if (connection.isAuthenticated())
        {

            final GetUsersInvitesRequestsForSupChatsIQ ret = (GetUsersInvitesRequestsForSupChatsIQ)XMPPHelper.collectPackets(connection, invitesrequestesIQ, null);
            // A missing reply also gives an empty list. A reply's items are returned as is, and
            // the reply's type is not checked.
            if (ret == null)
                result = new ArrayList<SupChatInviteRequestItem>();
            else
                result = ret.getSupChatInviteRequestItems();
        }
        else
        {
            result = new ArrayList<SupChatInviteRequestItem>();
        }

        return result;
    }

    GetUsersInvitesRequestsForSupChatsIQ invitesrequestesIQ;
}
