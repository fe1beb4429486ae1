package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.packets.SetUserAskJoinToSupChatIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

/**
 * Sends a SetUserAskJoinToSupChatIQ from a user to a room; the server is unlocked when this task
 * is constructed.
 */
final class XMPPChatServer$9
	extends XMPPChatServer$LockingExternalCallbackTask<IQ, Exception>
{
	XMPPChatServer$9(String name, Class errorType, Callback cb, String fromUser,String toRoom)
	{
		super(name, errorType, cb);
		this.fromUser = fromUser;
		this.toRoom = toRoom;
	}

	public IQ performImpl(XMPPConnection connection)
	{

		// The collected reply is returned as is, null included; an error-typed reply does not
		// become an exception here.
		final IQ accepted = (IQ) XMPPHelper.collectPackets(connection, new SetUserAskJoinToSupChatIQ(this.fromUser, this.toRoom), null);

		return accepted;
	}

	final String fromUser;
	final String toRoom;
}
