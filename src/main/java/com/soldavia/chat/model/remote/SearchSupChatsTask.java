/*
 * Runs a search on the second server's search service and keeps only the found items whose JID
 * appears in the user's own JID list, which is fetched first with a separate IQ. Returns null when
 * the connection is not authenticated or when either reply is missing. Returns an empty list when
 * the user has no JIDs, so callers must tell null apart from empty.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.smack.packets.GetMySupservicesIQ;
import com.soldavia.chat.model.smack.packets.SearchForSupChatsIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPConnection;

final class SearchSupChatsTask extends XMPPChatServer.ExternalCallbackTask<Collection<SearchSupChatItem>, Exception> {

    final String from;

    SearchSupChatsTask(String requestId, Class executor, Callback callback,
                       String from) {
        super(requestId, executor, callback);
        this.from = from;
    }

    @Override
    public Collection<SearchSupChatItem> performImpl(XMPPConnection connection) {
        if (connection.isAuthenticated()) {
            GetMySupservicesIQ mIq = new GetMySupservicesIQ(from);
            mIq = (GetMySupservicesIQ)
                    XMPPHelper.collectPackets(connection, mIq, null);
            if (mIq == null) {
                return null;
            }
            // With no JIDs no found item could match, so the search request is skipped altogether.
            if (mIq.getSupsJIDs().isEmpty()) {
                return new ArrayList<SearchSupChatItem>();
            }
            final HashMap<String, String> fields = new HashMap<>();
            SearchForSupChatsIQ supSearchIQ = new SearchForSupChatsIQ(fields);
            String categoryFieldName = "category";
            // The only search field sent is "category" with the value "none".
            fields.put(categoryFieldName, "none".toString());
            supSearchIQ.setTo("supshituff.search@" + ApplicationConstants.secondServerAddress());
            supSearchIQ = (SearchForSupChatsIQ)
                    XMPPHelper.collectPackets(connection, supSearchIQ, null);
            if (supSearchIQ != null) {
                final Collection<SearchSupChatItem> itemsJustMine = new ArrayList<>(0);
                for (SearchSupChatItem foundItem : supSearchIQ.getSearchSupChatItems()) {
                    // For example, a JID list {a, b} and search results {b, c} keep only b. Kept
                    // items stay in the order of the search reply.
                    if(mIq.getSupsJIDs().contains(foundItem.getJid())) {
                        itemsJustMine.add(foundItem);
                    }
                }
                return itemsJustMine;
            }
        }
        return null;
    }
}
