/*
 * Reads a suproster reply and keeps the jid of each item whose jid contains "supservice". When the
 * query closes, it returns them in a GetMySupservicesIQ; an empty result is marked as an
 * error-type IQ.
 */
package com.soldavia.chat.model.smack.packets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetMySupservicesIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {

        String ownerJid = "";
        Collection<String> supsJIDs = new ArrayList<String>();

        while (true) {
            int eventType = parser.next();
            String name = parser.getName();
            if (eventType == XmlPullParser.END_TAG
                    && name.equals("item")
                    && ownerJid != null && ownerJid.contains("supservice")) {
                supsJIDs.add(ownerJid);
            } else if (eventType == XmlPullParser.START_TAG) {
                if (name.equals("item")) {
                    ownerJid = parser.getAttributeValue("", "jid");
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && name.equals("query")) {
                GetMySupservicesIQ getMySupservicesIQ = new GetMySupservicesIQ(supsJIDs);
                // An empty list is reported through the ERROR type rather than as an empty result.
                if (supsJIDs.isEmpty())
                    getMySupservicesIQ.setType(IQ.Type.ERROR);

                return getMySupservicesIQ;
            }
        }

    }
}
