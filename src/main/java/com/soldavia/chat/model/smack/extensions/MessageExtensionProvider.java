/*
 * Turns the parser's current x start tag into a MessageExtension keyed by attribute name. It
 * leaves the parser on that element's own end tag, so reading of the enclosing packet resumes
 * after the element.
 */
package com.soldavia.chat.model.smack.extensions;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads every attribute of the message x element into a MessageExtension, then skips to its end
 * tag.
 */
public class MessageExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        Map<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            // The namespace declaration is not kept as data, only the element's other attributes.
            if (!"xmlns".equals(name)) {
                attributes.put(name, parser.getAttributeValue(i));
            }
        }
        // The start tag's depth is remembered so deeper child elements are skipped and only this
        // element's end tag, reported at the same depth, stops the loop.
        int depth = parser.getDepth();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            parser.next();
        }
        return new MessageExtension(attributes);
    }
}
