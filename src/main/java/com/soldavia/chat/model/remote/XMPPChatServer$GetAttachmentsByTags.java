package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.model.smack.packets.SearchForAttachmentsIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Searches attachments with a prepared SearchForAttachmentsIQ and returns the items found.
 */
class XMPPChatServer$GetAttachmentsByTags
    extends XMPPChatServer$ExternalCallbackTask<Collection<SearchFileItem>, Exception>
{
    public XMPPChatServer$GetAttachmentsByTags(String name, SearchForAttachmentsIQ searchiq,
                                          Callback<Collection<SearchFileItem>, Exception> cb)
    {
        super(name, Exception.class, cb);
        searchIQ = searchiq;
    }

    @Override
    public Collection<SearchFileItem> performImpl(XMPPConnection connection)
    {
        Collection<SearchFileItem> result;

        // An unauthenticated connection sends nothing and yields an empty list, never null.
        if (connection.isAuthenticated())
        {
            final SearchForAttachmentsIQ ret = (SearchForAttachmentsIQ)XMPPHelper.collectPackets(connection, searchIQ, null);
            // A missing reply also gives an empty list. A reply's items are returned as is, and
            // the reply's type is not checked.
            if (ret == null)
                result = new ArrayList<SearchFileItem>();
            else
                result = ret.getSearchFileItems();
        }
        else
        {
            result = new ArrayList<SearchFileItem>();
        }

        return result;
    }

    SearchForAttachmentsIQ searchIQ;
}
