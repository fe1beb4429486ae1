package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.smack.packets.MoodsIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ$Type;

/**
 * Fetches the user's moods from the server.
 */
class XMPPChatServer$GetMoodsExternalTask
    extends XMPPChatServer$ExternalCallbackTask<Collection<Mood>, Exception>
{
    public XMPPChatServer$GetMoodsExternalTask(String name,
                                          Callback<Collection<Mood>, Exception> cb)
    {
        super(name, Exception.class, cb);
    }

    @Override
    public Collection<Mood> performImpl(XMPPConnection connection)
        throws XMPPException
    {
        Collection<Mood> result;

        if (connection.isAuthenticated())
        {
            final MoodsIQ ret = (MoodsIQ)XMPPHelper.collectPackets(connection, MoodsIQ.makeGetMoodsIQ(connection, null), null);
            // No reply falls back to a mutable copy of Mood.GENERAL_MOODS. An error reply is
            // thrown and reaches onError.
            if (ret == null)
                result = new ArrayList<Mood>(Arrays.asList(Mood.GENERAL_MOODS));
            else if (ret.getType() == IQ$Type.ERROR)
                throw new XMPPException(ret.getError());
            else
                result = ret.getMoods();
        }
        else
        {
            // An unauthenticated connection gets an empty list, not the general moods.
            result = new ArrayList<Mood>();
        }

        return result;
    }
}
