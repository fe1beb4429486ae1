package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;

import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCUser$Item;

/**
 * Lists the users of one chat room through MultiUserChat.
 */
class XMPPChatServer$GetChatRoomMembersExternalTask
    extends XMPPChatServer$ExternalCallbackTask<Collection<MUCUser$Item>, Exception>
{
    public XMPPChatServer$GetChatRoomMembersExternalTask(String name, String chatRoom,
                                                         Callback<Collection<MUCUser$Item>,
												Exception> cb)
    {
        super(name, Exception.class, cb);
        this.chatRoom = chatRoom;
    }

    @Override
    public Collection<MUCUser$Item> performImpl(XMPPConnection connection)
        throws XMPPException
    {

        // No authentication check here. Any exception from getChatRoomUsers reaches onError,
        // because the error type is Exception.
        return new MultiUserChat(connection, chatRoom).getChatRoomUsers();
    }

    private String chatRoom;
}
