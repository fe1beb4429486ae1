/*
 * Parses a sup room search response into a SearchForSupChatsIQ. Reading runs until the closing
 * query tag, each item element yields one SearchSupChatItem, and the items are collected in
 * document order.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.model.client.items.SearchSupChatItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchForSupChatsIQProvider  implements IQProvider
{

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {

        Collection<SearchSupChatItem> searchSupChatItems = new ArrayList<SearchSupChatItem>();
         boolean done = false;
        // Created at an item start tag and added at its end tag. Elements nested inside an item
        // are passed over.
        SearchSupChatItem searchSupChatItem = null;
        while(!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if(eventType == XmlPullParser.START_TAG) {
                if(elementName.equals("item")) {
                    // Nine attributes are read, each null when absent from the item, and passed to
                    // the constructor in the same order.
                    String jidSupChat = parser.getAttributeValue("", "jid");
                    String category = parser.getAttributeValue("", "category");
                    String name = parser.getAttributeValue("", "name");
                    String sup_logo = parser.getAttributeValue("", "sup_logo");
                    String members = parser.getAttributeValue("", "members");
                    String rating = parser.getAttributeValue("", "rating");
                    String short_description = parser.getAttributeValue("", "short_description");
                    String privacy = parser.getAttributeValue("", "privacy");
                    String relationship = parser.getAttributeValue("", "relationship");

                    searchSupChatItem = new SearchSupChatItem(jidSupChat, category, name, sup_logo, members, rating, short_description, privacy, relationship);
                }
            } else if(eventType == XmlPullParser.END_TAG) {
                if(elementName.equals("item")) {
                    searchSupChatItems.add(searchSupChatItem);
                } else if(elementName.equals("query")) {
                    // End tags other than item and query have no effect, and neither do text
                    // events.
                    done = true;
                }
            }
        }

        // The collection constructor copies the list, so the returned packet holds its own
        // ArrayList.
        return new SearchForSupChatsIQ(searchSupChatItems);
    }

}
