package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.smack.packets.SearchForSupChatsIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Searches sup chats with a prepared SearchForSupChatsIQ and returns the items found.
 */
class XMPPChatServer$GetSupChatsByTitle
    extends XMPPChatServer$ExternalCallbackTask<Collection<SearchSupChatItem>, Exception>
{
    public XMPPChatServer$GetSupChatsByTitle(String name, SearchForSupChatsIQ searchiq,
                                              Callback<Collection<SearchSupChatItem>, Exception> cb)
    {
        super(name, Exception.class, cb);
        searchIQ = searchiq;
    }

    @Override
    public Collection<SearchSupChatItem> performImpl(XMPPConnection connection)
    {
        Collection<SearchSupChatItem> result;

        // An unauthenticated connection sends nothing and yields an empty list, never null.
        if (connection.isAuthenticated())
        {
            final SearchForSupChatsIQ ret = (SearchForSupChatsIQ)XMPPHelper.collectPackets(connection, searchIQ, null);
            // A missing reply also gives an empty list. A reply's items are returned as is, and
            // the reply's type is not checked.
            if (ret == null)
                result = new ArrayList<SearchSupChatItem>();
            else
                result = ret.getSearchSupChatItems();
        }
        else
        {
            result = new ArrayList<SearchSupChatItem>();
        }

        return result;
    }

    SearchForSupChatsIQ searchIQ;
}
