/*
 * Stands in for smackx 3.2.1's org.jivesoftware.smackx.provider.DiscoverItemsProvider (it replaces
 * the jar's class of the same name, which smackx's smack.providers names for disco#items). Written
 * for this app: it also reads the item attributes room_type, avatar, members, mood_text and
 * mood_image that the modified Smack the app was made for read.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.xmlpull.v1.XmlPullParser;

public class DiscoverItemsProvider implements IQProvider {

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        DiscoverItems discoverItems = new DiscoverItems();
        discoverItems.setNode(parser.getAttributeValue("", "node"));
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                DiscoverItems.Item item = new DiscoverItems.Item(parser.getAttributeValue("", "jid"));
                item.setName(parser.getAttributeValue("", "name"));
                item.setNode(parser.getAttributeValue("", "node"));
                item.setAction(parser.getAttributeValue("", "action"));
                item.setRoomType(parser.getAttributeValue("", "room_type"));
                item.setAvatar(parser.getAttributeValue("", "avatar"));
                item.setMembers(parser.getAttributeValue("", "members"));
                item.setMoodText(parser.getAttributeValue("", "mood_text"));
                item.setMoodImage(parser.getAttributeValue("", "mood_image"));
                discoverItems.addItem(item);
            } else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                return discoverItems;
            }
        }
    }
}
