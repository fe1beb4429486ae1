package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.packets.SetRatingSupChatIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

/**
 * Sends a SetRatingSupChatIQ carrying sender, target and rate; the server is unlocked when this
 * task is constructed.
 */
final class XMPPChatServer$7
	extends XMPPChatServer$LockingExternalCallbackTask<IQ, Exception>
{
	XMPPChatServer$7(String name, Class errorType, Callback cb, String from,String to,String rate)
	{
		super(name, errorType, cb);
		this.from = from;
		this.to = to;
		this.rate = rate;
	}

	public IQ performImpl(XMPPConnection connection)
	{

		// The collected reply is returned as is, null included; an error-typed reply does not
		// become an exception here.
		final IQ accepted = (IQ) XMPPHelper.collectPackets(connection, new SetRatingSupChatIQ(this.from, this.to, this.rate), null);

		return accepted;
	}

	final String from;
	final String to;
	final String rate;
}
