/*
 * Builds a set request to server@ the server address that tags a file. An optional flag asks for
 * the file's previous tags to be replaced.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SetTagAttachmentIQ extends IQ{

    public SetTagAttachmentIQ(String[] tags, String from, String file_id, boolean rewritePreviowsTags){
        this.tags = tags;
        // The file id is stored in messageId and written as the file_id attribute.
        this.messageId = file_id;
        this.rewritePreviowsTags = rewritePreviowsTags;
        setTo("server@" + ApplicationConstants.serverAddress());
        setFrom(from);
        setType(Type.SET);
    }
    String messageId;
    String[] tags;
    boolean rewritePreviowsTags;
    @Override
    public String getChildElementXML()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"com.soldavia.file.tags\"");
        // With an empty array, neither file_id nor tags is written. Otherwise each escaped tag is
        // appended in array order inside the single tags attribute.
        if(tags.length > 0) {
            builder.append(" file_id=\"" + StringUtils.escapeForXML(messageId) + "\" tags=\"");
            for (String tag : tags) {
                builder.append(StringUtils.escapeForXML(tag));
            }
            builder.append("\"");
        }
        if(rewritePreviowsTags)
            builder.append(" rewrite_previous=\"true\"");

        builder.append("/>");
        return builder.toString();
    }
}
