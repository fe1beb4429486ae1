package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.packets.SetOwnerInviteSomeOneToSupChatIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

/**
 * Sends a SetOwnerInviteSomeOneToSupChatIQ from the owner to a room, listing the JIDs to invite;
 * the server is unlocked when this task is constructed.
 */
final class XMPPChatServer$8
	extends XMPPChatServer$LockingExternalCallbackTask<IQ, Exception>
{
	XMPPChatServer$8(String name, Class errorType, Callback cb, String fromOwner,String toRoom,List usersJIDS)
	{
		super(name, errorType, cb);
		this.fromOwner = fromOwner;
		this.toRoom = toRoom;
		this.usersJIDS = usersJIDS;
	}

	public IQ performImpl(XMPPConnection connection)
	{

		// The list reference is passed on unchanged, and the collected reply is returned as is,
		// null included.
		final IQ accepted = (IQ) XMPPHelper.collectPackets(connection, new SetOwnerInviteSomeOneToSupChatIQ(this.fromOwner, this.toRoom,this.usersJIDS), null);

		return accepted;
	}

	final String fromOwner;
	final String toRoom;
	final List usersJIDS;
}
