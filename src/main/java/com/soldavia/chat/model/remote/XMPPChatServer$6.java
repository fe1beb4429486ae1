package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.packets.SetDeleteCMCAttachmentIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

/**
 * Sends a SetDeleteCMCAttachmentIQ for one sender and file id; the server is unlocked when this
 * task is constructed.
 */
final class XMPPChatServer$6
	extends XMPPChatServer$LockingExternalCallbackTask<IQ, Exception>
{
	XMPPChatServer$6(String name, Class errorType, Callback cb, String from, String fileId)
	{
		super(name, errorType, cb);
		this.from = from;
		this.fileId = fileId;
	}

	public IQ performImpl(XMPPConnection connection)
	{

		// The collected reply is returned as is, null included; an error-typed reply is not turned
		// into an exception here.
		final IQ accepted = (IQ) XMPPHelper.collectPackets(connection, new SetDeleteCMCAttachmentIQ(this.from, this.fileId), null);

		return accepted;
	}

	final String from;
	final String fileId;
}
