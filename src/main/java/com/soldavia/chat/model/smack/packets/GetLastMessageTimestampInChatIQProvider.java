package com.soldavia.chat.model.smack.packets;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetLastMessageTimestampInChatIQProvider implements IQProvider {
    /**
     * The last parsed reply is kept in a field, so this instance holds state between parses.
     */
    GetLastMessageTimestampInChatIQ getLastMessageTimestampInChatIQ;

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Attributes are given at the query's start tag, where the parser stands now; events are
        // then skipped until the closing query tag and the reply is built there.
        String timestamp = parser.getAttributeValue("", "timestamp");
        while (true) {
            int eventType = parser.next();
            String name = parser.getName();
            if (eventType == XmlPullParser.END_TAG && name.equals("query")) {
                getLastMessageTimestampInChatIQ = new GetLastMessageTimestampInChatIQ(true, timestamp);
                return getLastMessageTimestampInChatIQ;
            }
        }
    }
}
