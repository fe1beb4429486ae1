package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.packets.GetLastMessageTimestampInChatIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Fetches the last message timestamp for a chat room.
 */
class XMPPChatServer$GetLastMessTimeStampInChatRoom
    extends XMPPChatServer$ExternalCallbackTask<String, Exception>
{
    public XMPPChatServer$GetLastMessTimeStampInChatRoom(String name, GetLastMessageTimestampInChatIQ tmiq,
                                          Callback<String, Exception> cb)
    {
        super(name, Exception.class, cb);
        tmIQ = tmiq;
    }

    @Override
    public String performImpl(XMPPConnection connection)
    {
        String result;

        if (connection.isAuthenticated())
        {
            // The response replaces the stored request.
            tmIQ = (GetLastMessageTimestampInChatIQ)XMPPHelper.collectPackets(connection, tmIQ, null);
            // Null comes from a missing reply, and also from an unauthenticated connection. Either
            // way the callback gets onComplete(null), not an error.
            if (tmIQ == null)
                result = null;
            else
                result = tmIQ.getTimestamp();
        }
        else
        {
            result = null;
        }

        return result;
    }

    private GetLastMessageTimestampInChatIQ tmIQ;
}
