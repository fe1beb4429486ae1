/*
 * Parses a mood list response into a MoodsIQ. The parser walks forward until the closing query
 * tag, builds one Mood per item element from its attributes, and collects the moods in document
 * order.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.model.client.items.Mood;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MoodsIQProvider implements IQProvider {

    @Override
    public MoodsIQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
        Collection<Mood> moodsList = new ArrayList<Mood>();

        // Holds the item being read. It is created at the item start tag and added to the list
        // only at the matching end tag.
        Mood mood = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if (elementName.equals("item")) {
                    String moodText = parser.getAttributeValue("", "mood_text");
                    String moodImage = parser.getAttributeValue("", "mood_image");
                    // The Mood constructor takes the image first and the text second, the reverse
                    // of the attribute reads above.
                    mood = new Mood(moodImage, moodText);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (elementName.equals("item")) {
                    moodsList.add(mood);
                } else if (elementName.equals("query")) {
                    done = true;
                }
            }
        }
        return MoodsIQ.makeGetMoodsIQ(null, moodsList);
    }
}
