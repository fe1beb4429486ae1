package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverInfo$Identity;
import org.jivesoftware.smackx.packet.DiscoverItems$Item;

/**
 * Builds a DiscoverItems$Item for one room from its disco identity.
 */
class XMPPChatServer$GetMultiUserChatExternalTask
    extends XMPPChatServer$ExternalCallbackTask<DiscoverItems$Item, Exception>
{
    public XMPPChatServer$GetMultiUserChatExternalTask(String name, String roomJid,
                                                     Callback<DiscoverItems$Item, Exception> cb)
    {
        super(name, Exception.class, cb);
        this.roomJid = roomJid;
    }

    @Override
    public DiscoverItems$Item performImpl(XMPPConnection conn)
        throws XMPPException
    {
        // Stays null when the connection is not authenticated, so the callback completes with
        // null.
        DiscoverItems$Item result = null;
			
        if (conn.isAuthenticated())
        {
            final DiscoverInfo$Identity room;
            // A failing lookup throws, and the exception reaches onError.
            room = MultiUserChat.getInfoIdentity(conn, roomJid);
            // The item copies name, type, avatar, members and mood from the identity.
            result = new DiscoverItems$Item(roomJid);
            result.setName(room.getName());
            result.setRoomType(room.getType());
            result.setAvatar(room.getAvatar());
            result.setMembers(room.getMembers());
            result.setMoodText(room.getMoodText());
            result.setMoodImage(room.getMoodImage());
        }

        return result;
    }

    private String roomJid;
}
