/*
 * Reads the number in a server time response and wraps it in a ServerTimeIQ.
 */
package com.soldavia.chat.model.smack.packets;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServerTimeIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Stays -1 when no numeric text is found, which makes the returned packet a get request
        // rather than a result.
        long serverTime = ServerTimeIQ.SERVER_TIME_BAD;
        boolean done = false;
        while (!done) {
            switch (parser.next()) {
                case XmlPullParser.TEXT:
                    try {
                        // Each numeric text event overwrites the previous one, so the last one
                        // before the closing query wins. A value below -1 makes the ServerTimeIQ
                        // constructor throw.
                        serverTime = Long.parseLong(parser.getText());
                    } catch (NumberFormatException e) {
                        // non-numeric text is ignored
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("query")) {
                        done = true;
                    }
                    break;
            }
        }
        return new ServerTimeIQ(serverTime);
    }

}
