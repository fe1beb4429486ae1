/*
 * Reads the count attribute from the query start tag, skips ahead to the closing query tag, and
 * returns a reply IQ carrying the parsed number.
 */
package com.soldavia.chat.model.smack.packets;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetUsersInvitesRequestsCOUNTForSupChatsIQProvider implements IQProvider {

    /**
     * Instance field reused across parses; each call overwrites it before use.
     */
    int count = 0;

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Attributes are given at the query's start tag, where the parser stands now.
        String countValue = parser.getAttributeValue("", "count");
        while (true) {
            int eventType = parser.next();
            String name = parser.getName();
            if (eventType == XmlPullParser.END_TAG && name.equals("query")) {
                // A missing or non-numeric count makes parseInt throw and falls back to 0. For
                // example, "7" gives 7, while "abc" or an absent attribute gives 0.
                try {
                    count = Integer.parseInt(countValue);
                } catch (Exception e) {
                    count = 0;
                }
                GetUsersInvitesRequestsCOUNTForSupChatsIQ iq = new GetUsersInvitesRequestsCOUNTForSupChatsIQ(count);
                return iq;
            }
        }

    }
}
