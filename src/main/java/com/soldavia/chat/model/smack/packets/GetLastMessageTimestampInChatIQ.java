/*
 * Asks the server for the last message timestamp of one room, and also serves as the parsed reply.
 * The roomJid constructor builds the get request. The ok-and-timestamp constructor carries the
 * answer and leaves roomJid null.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class GetLastMessageTimestampInChatIQ extends IQ {

    private String timestamp;
    private boolean ok;
    private String roomJid;

    public String getTimestamp() {
        return timestamp;
    }

    public GetLastMessageTimestampInChatIQ(String roomJid) {
        this.roomJid = roomJid;
        setType(Type.GET);
        setTo(ApplicationConstants.serverAddress());
    }

    public GetLastMessageTimestampInChatIQ(boolean ok, String timestamp) {
        this.ok = ok;
        this.timestamp = timestamp;
    }

    @Override
    public String getChildElementXML() {
        String xml = "";

        // roomJid is escaped because it is placed inside an attribute value.
        xml += "<" + "query" + " xmlns=\"com.soldavia.chat.last-date\""
                + " roomJid=\"" + StringUtils.escapeForXML(roomJid)
                + "\" />";

        return xml;
    }
}
