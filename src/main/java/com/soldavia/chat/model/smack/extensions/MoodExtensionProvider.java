/*
 * Rebuilds a MoodExtension from the attributes on the parser's current element, using the same
 * attribute names that MoodExtension writes. Absent attributes become null fields, which toXML
 * then skips.
 */
package com.soldavia.chat.model.smack.extensions;

import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MoodExtensionProvider implements PacketExtensionProvider {

    @Override
    public MoodExtension parseExtension(XmlPullParser parser) {
        MoodExtension moodExtension = new MoodExtension();
        moodExtension.setMoodText(parser.getAttributeValue("", MoodExtension.MOOD_EXTENSION_KEY_TEXT));
        moodExtension.setMoodImage(parser.getAttributeValue("", MoodExtension.MOOD_EXTENSION_KEY_IMAGE));
        return moodExtension;
    }
}
