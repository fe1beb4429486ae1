/*
 * Sends a custom IQ built from three JIDs: the acting user, the target room and the user being
 * handled. performImpl returns the reply that XMPPHelper.collectPackets gathers, cast to IQ.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.packets.SetOwnerApplyUserRequestToSupChatIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

final class SetOwnerApplyUserTask extends XMPPChatServer.LockingExternalCallbackTask<IQ, Exception> {

    final String whoJid;
    final String toRoom;
    final String fromUser;

    /**
     * The parameter order is fromUser, toRoom, whoJid, which differs from the order the fields are
     * declared in. It matches the order the IQ constructor takes them.
     */
    SetOwnerApplyUserTask(String requestId, Class executor, Callback callback
            , String fromUser, String toRoom, String whoJid) {
        super(requestId, executor, callback);
        this.fromUser = fromUser;
        this.toRoom = toRoom;
        this.whoJid = whoJid;
    }

    @Override
    public IQ performImpl(XMPPConnection connection) {
        SetOwnerApplyUserRequestToSupChatIQ setWjatsIq = new SetOwnerApplyUserRequestToSupChatIQ(fromUser, toRoom, whoJid);
        return (IQ) XMPPHelper.collectPackets(connection, setWjatsIq, null);
    }
}
