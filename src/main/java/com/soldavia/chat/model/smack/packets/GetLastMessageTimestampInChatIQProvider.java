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
        // Skips events until the closing query tag and builds the reply there.
        while (true) {
            int eventType = parser.next();
            String name = parser.getName();
            if (eventType == XmlPullParser.END_TAG && name.equals("query")) {
                getLastMessageTimestampInChatIQ = new GetLastMessageTimestampInChatIQ(true, parser.getAttributeValue("", "timestamp"));
                return getLastMessageTimestampInChatIQ;
            }
        }
    }
}
