/*
 * Serves as both request and result for the sup room search. The map constructor builds a request
 * to suprooms.search at the server, whose query holds one element per parameter. The collection
 * constructor wraps the rooms parsed by SearchForSupChatsIQProvider. toXML writes the stanza by
 * hand with type set.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.client.items.SearchSupChatItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

public class SearchForSupChatsIQ extends IQ {

    /**
     * Filled only by the collection constructor, where it is a copy of the given list, or empty
     * for null. It stays null on a request.
     */
    private Collection<SearchSupChatItem> searchSupChatItems;
    /**
     * Null on a result packet, which then yields an empty query element.
     */
    private HashMap<String, String> parametersForQuery;

    public Collection<SearchSupChatItem> getSearchSupChatItems(){
        return searchSupChatItems;
    }

    public SearchForSupChatsIQ(Collection<SearchSupChatItem> list) {
          this.searchSupChatItems = list != null?
                  new ArrayList<SearchSupChatItem>(list) : new ArrayList<SearchSupChatItem>(0);

    }

    public SearchForSupChatsIQ(HashMap<String, String>  parametersForQuery) {
        // Keeps a reference to the caller's map, so changes made to it before sending show up in
        // the query.
        this.parametersForQuery = parametersForQuery;
        setTo("suprooms.search@" + ApplicationConstants.serverAddress());
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<iq ");
        if (getPacketID() != null) {
            buf.append("id=\"").append(getPacketID()).append("\" ");
         }
        if (getTo() != null) {
            buf.append("to=\"").append(
                    StringUtils.escapeForXML(getTo())).append("\" ");
        }
         // Unlike SearchForAttachmentsIQ, no from attribute is written. The type is set regardless
         // of getType.
         buf.append("type=\"").append("set");
        buf.append("\">");

        String queryXML = getChildElementXML();
        if (queryXML != null) {
            buf.append(queryXML);
        }

        XMPPError error = getError();
        if (error != null) {
            buf.append(error.toXML());
        }
        buf.append("</iq>");
        return buf.toString();

    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"jabber:iq:search:suproom\">");
         // Each entry becomes <key>value</key>, e.g. name mapped to a&b gives
         // <name>a&amp;b</name>. Element order follows HashMap iteration, not insertion.
         if (parametersForQuery != null) {
         for (Map.Entry<String,String> value : parametersForQuery.entrySet()){
              buf.append("<").append(value.getKey()).append(">").append(StringUtils.escapeForXML(value.getValue())).append("</").append(value.getKey()).append(">");
        }
         }

        buf.append("</query>");
        return buf.toString();
    }
}
