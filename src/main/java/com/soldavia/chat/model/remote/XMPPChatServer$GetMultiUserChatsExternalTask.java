package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverInfo$Identity;
import org.jivesoftware.smackx.packet.DiscoverItems$Item;

/**
 * Returns room items, either the user's own rooms or the rooms for the given ids.
 */
class XMPPChatServer$GetMultiUserChatsExternalTask
    extends XMPPChatServer$ExternalCallbackTask<Collection<DiscoverItems$Item>, Exception>
{
    public XMPPChatServer$GetMultiUserChatsExternalTask(String name, Collection<String> roomIds,
                                                     Callback<Collection<DiscoverItems$Item>, Exception> cb)
    {
        super(name, Exception.class, cb);
        this.roomIds = roomIds;
    }

    @Override
    public Collection<DiscoverItems$Item> performImpl(XMPPConnection clientConnection)
        throws XMPPException
    {
        Collection<DiscoverItems$Item> result;

        // Null ids mean the user's own rooms. That query runs only when the connection is
        // authenticated.
        if (roomIds == null && clientConnection.isAuthenticated())
        {
            result = MultiUserChat.getUserRooms(clientConnection, clientConnection.getUser());
        }
        else if (roomIds != null)
        {
            result = new ArrayList<DiscoverItems$Item>();

            for (String roomJid : roomIds)
            {
                final DiscoverInfo$Identity room;
                // A single failing lookup throws, so the whole call fails and no partial list is
                // reported.
                room = MultiUserChat.getInfoIdentity(clientConnection, roomJid);
				
                final DiscoverItems$Item item;
                item = new DiscoverItems$Item(roomJid);
				
                item.setName(room.getName());
                item.setRoomType(room.getType());
                item.setAvatar(room.getAvatar());
                item.setMembers(room.getMembers());
                item.setMoodText(room.getMoodText());
                item.setMoodImage(room.getMoodImage());
				
                result.add(item);
            }
        }
        else
        {
            // Null ids on an unauthenticated connection give an empty list.
            result = new ArrayList<DiscoverItems$Item>(0);
        }

        return result;
    }

    private Collection<String> roomIds;
}
