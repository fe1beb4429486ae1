/*
 * Requests a count of invites and requests for one user through a custom IQ built from fromUser.
 * performImpl sends it with XMPPHelper.collectPackets and returns the reply cast to the same IQ
 * type. A null from collectPackets is passed through unchanged.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.packets.GetUsersInvitesRequestsCOUNTForSupChatsIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;

final class GetInvitesCountTask extends XMPPChatServer.LockingExternalCallbackTask<GetUsersInvitesRequestsCOUNTForSupChatsIQ, Exception> {

    /**
     * Passed straight to the IQ constructor; it is not checked here for null or empty.
     */
    final String fromUser;

    GetInvitesCountTask(String requestId, Class executor, Callback callback, String fromUser) {
        super(requestId, executor, callback);
        this.fromUser = fromUser;

    }

    @Override
    public GetUsersInvitesRequestsCOUNTForSupChatsIQ performImpl(XMPPConnection connection) {
        GetUsersInvitesRequestsCOUNTForSupChatsIQ getWjatsIq = new GetUsersInvitesRequestsCOUNTForSupChatsIQ(fromUser);
        return (GetUsersInvitesRequestsCOUNTForSupChatsIQ) XMPPHelper.collectPackets(connection, getWjatsIq, null);
    }
}
