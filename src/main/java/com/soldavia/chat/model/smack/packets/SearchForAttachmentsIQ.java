/*
 * Carries both sides of a file search. The four-string constructor builds a request addressed to
 * files.search at the server. The collection constructor wraps the results that
 * SearchForAttachmentsIQProvider parses. toXML writes the stanza itself, and getChildElementXML
 * supplies the query with the four filters.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import android.text.TextUtils;

import com.soldavia.chat.model.client.items.SearchFileItem;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

public class SearchForAttachmentsIQ extends IQ
{

    private String file_type;
    private String from_date;
    private String sent_in_room;
    private String tag;
    /**
     * Null on a request. On a result it is a copy of the parsed list, or an empty list when null
     * was passed.
     */
    private final  Collection<SearchFileItem> searchFileItems;

    public  Collection<SearchFileItem> getSearchFileItems(){
        return searchFileItems;
    }

    public SearchForAttachmentsIQ(Collection<SearchFileItem> list) {
        // Copying keeps later changes to the caller's collection out of this packet.
        this.searchFileItems = list != null?
                new ArrayList<SearchFileItem>(list) : new ArrayList<SearchFileItem>(0);
    }

    public SearchForAttachmentsIQ(String file_type, String from_date, String sent_in_room, String tag) {
        this.file_type = file_type;
        this.from_date = from_date;
        this.sent_in_room = sent_in_room;
        this.tag = tag;
        setTo("files.search@" + ApplicationConstants.serverAddress());
        searchFileItems =null;
    }

    @Override
    public  String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<iq ");
        if (getPacketID() != null) {
            buf.append("id=\"" + getPacketID() + "\" ");
        }
        if (getTo() != null) {
            buf.append("to=\"").append(StringUtils.escapeForXML(getTo())).append("\" ");
        }
        if (getFrom() != null) {
            buf.append("from=\"").append(StringUtils.escapeForXML(getFrom())).append("\" ");
        }
         // The type attribute is always written as set, whatever getType returns. The from
         // attribute is included whenever it is present.
         buf.append("type=\"").append("set");
        buf.append("\">");

        String queryXML = getChildElementXML();
        if (queryXML != null) {
            buf.append(queryXML);
        }

        // An error set on the packet is appended after the query, just before the closing iq tag.
        XMPPError error = getError();
        if (error != null) {
            buf.append(error.toXML());
        }
        buf.append("</iq>");
        return buf.toString();
    }

    @Override
    public String getChildElementXML()
    {
        StringBuilder builder = new StringBuilder();
        // Every filter element is always written, and a null or empty value leaves it empty. For
        // example, file_type image with the rest null gives
        // <file_type>image</file_type><from_date></from_date><sent_in_room></sent_in_room><tags></tags>.
        builder.append("<query xmlns=\"jabber:iq:search:file\">")
                .append("<file_type>");
        if(!TextUtils.isEmpty(file_type))
            builder.append(StringUtils.escapeForXML(file_type));
        builder.append("</file_type>")
                .append("<from_date>");
        if(!TextUtils.isEmpty(from_date))
            builder.append(StringUtils.escapeForXML(from_date));
        builder.append("</from_date>")
                .append("<sent_in_room>");
        if(!TextUtils.isEmpty(sent_in_room))
            builder.append(StringUtils.escapeForXML(sent_in_room));
        builder.append("</sent_in_room>")
                .append("<tags>");
        if(!TextUtils.isEmpty(tag))
            builder.append(StringUtils.escapeForXML(tag));

         builder.append("</tags>");
        builder.append("</query>");
         return builder.toString();
    }
   }
