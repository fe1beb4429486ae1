/*
 * Parses a file search response. Reading continues until the closing query tag, and each item
 * element becomes a SearchFileItem built from its attributes. The items are returned in document
 * order inside a SearchForAttachmentsIQ made with the collection constructor.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.model.client.items.SearchFileItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchForAttachmentsIQProvider implements IQProvider
{

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {

        Collection<SearchFileItem> searchFileItems = new ArrayList<SearchFileItem>();
         boolean done = false;
        // Set at an item start tag and added to the list at the matching end tag.
        SearchFileItem searchFileItem = null;
        while(!done) {
             int eventType = parser.next();
            String elementName = parser.getName();
            if(eventType == XmlPullParser.START_TAG) {
                if(elementName.equals("item")) {
                    // XmlPullParser returns null for any attribute the item lacks, so those fields
                    // arrive null.
                    String file_id = parser.getAttributeValue("", "file_id");
                    String file_name = parser.getAttributeValue("", "file_name");
                    String preview_pic = parser.getAttributeValue("", "preview_pic");
                    String timestamp = parser.getAttributeValue("", "timestamp");
                     String token = parser.getAttributeValue("", "token");
                    String tags = parser.getAttributeValue("", "tags");
                    String mime = parser.getAttributeValue("", "mime");
                    String share = parser.getAttributeValue("", "share");
                    String is_mine = parser.getAttributeValue("", "is_mine");

                    // Seven attributes go through the constructor. share and is_mine are applied
                    // with setters afterwards.
                    searchFileItem = new SearchFileItem(file_id, file_name, preview_pic, timestamp,token, tags, mime);
                    searchFileItem.setShare(share);
                    searchFileItem.setIs_mine(is_mine);
                }
             } else if(eventType == XmlPullParser.END_TAG) {
                if(elementName.equals("item")) {
                    searchFileItems.add(searchFileItem);
                 } else if(elementName.equals("query")) {
                       done = true;
                 }
            }
        }

        return new SearchForAttachmentsIQ(searchFileItems);
     }
}
