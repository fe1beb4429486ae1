/*
 * Stands in for smackx 3.2.1's org.jivesoftware.smackx.provider.DiscoverInfoProvider (it replaces
 * the jar's class of the same name, which smackx's smack.providers names for disco#info). Written
 * for this app: it also reads the identity attributes avatar, members, mood_text and mood_image
 * that the modified Smack the app was made for read.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.xmlpull.v1.XmlPullParser;

public class DiscoverInfoProvider implements IQProvider {

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        DiscoverInfo discoverInfo = new DiscoverInfo();
        discoverInfo.setNode(parser.getAttributeValue("", "node"));
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String element = parser.getName();
                if ("identity".equals(element)) {
                    DiscoverInfo.Identity identity = new DiscoverInfo.Identity(
                            parser.getAttributeValue("", "category"), parser.getAttributeValue("", "name"));
                    identity.setType(parser.getAttributeValue("", "type"));
                    identity.setAvatar(parser.getAttributeValue("", "avatar"));
                    identity.setMembers(parser.getAttributeValue("", "members"));
                    identity.setMoodText(parser.getAttributeValue("", "mood_text"));
                    identity.setMoodImage(parser.getAttributeValue("", "mood_image"));
                    discoverInfo.addIdentity(identity);
                } else if ("feature".equals(element)) {
                    discoverInfo.addFeature(parser.getAttributeValue("", "var"));
                } else {
                    discoverInfo.addExtension(PacketParserUtils.parsePacketExtension(element, parser.getNamespace(), parser));
                }
            } else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                return discoverInfo;
            }
        }
    }
}
