package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.smack.packets.MoodsIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ$Type;

/**
 * Stores the given moods on the server and reports whether the server accepted them.
 */
class XMPPChatServer$CreateMoodsExternalTask
	extends XMPPChatServer$ExternalCallbackTask<Boolean, Exception>
{
	public XMPPChatServer$CreateMoodsExternalTask(String name, Collection<Mood> moods,
											 Callback<Boolean, Exception> cb)
	{
		super(name, Exception.class, cb);
		this.moods = moods;
	}

	@Override
	public Boolean performImpl(XMPPConnection connection) throws XMPPException
	{
		// Stays false when the connection is not authenticated, so no request is sent.
		Boolean result = false;

		if (connection.isAuthenticated())
		{
			final IQ response = (IQ)XMPPHelper.collectPackets(connection, MoodsIQ.makeSetMoodsIQ(connection, moods), null);
			// No reply means false, not an error.
			if (response == null)
			{
				result = false;
			}
			else if (response.getType() == IQ$Type.ERROR)
			{
				// An error reply is thrown, so the callback gets it through onError instead of
				// onComplete.
				throw new XMPPException(response.getError());
			}
			else
			{
				result = true;
			}
		}

		return result;
	}

	Collection<Mood> moods;
}
