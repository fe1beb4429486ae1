/*
 * Stands in for smackx 3.2.1's org.jivesoftware.smackx.provider.MUCUserProvider (it replaces the
 * jar's class of the same name, which smackx's smack.providers names for muc#user). Written for
 * this app: it also reads the item attributes photo, mood_text and mood_image that the modified
 * Smack the app was made for read.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.packet.MUCUser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a MUCUser from a muc#user x element by pulling parser events until the closing x tag.
 * Invite, decline and destroy children are read to their own end tag by readReason, and item
 * children by parseItem, so a nested reason or actor is not treated as a top-level child. Child
 * elements with other names are passed over event by event.
 */
public class MUCUserProvider implements PacketExtensionProvider {

    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        MUCUser mucUser = new MUCUser();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("invite".equals(name)) {
                    MUCUser.Invite invite = new MUCUser.Invite();
                    invite.setFrom(parser.getAttributeValue("", "from"));
                    invite.setTo(parser.getAttributeValue("", "to"));
                    invite.setReason(readReason(parser, name));
                    mucUser.setInvite(invite);
                } else if ("decline".equals(name)) {
                    MUCUser.Decline decline = new MUCUser.Decline();
                    decline.setFrom(parser.getAttributeValue("", "from"));
                    decline.setTo(parser.getAttributeValue("", "to"));
                    decline.setReason(readReason(parser, name));
                    mucUser.setDecline(decline);
                } else if ("item".equals(name)) {
                    mucUser.setItem(parseItem(parser));
                } else if ("password".equals(name)) {
                    mucUser.setPassword(parser.nextText());
                } else if ("status".equals(name)) {
                    mucUser.setStatus(new MUCUser.Status(parser.getAttributeValue("", "code")));
                } else if ("destroy".equals(name)) {
                    MUCUser.Destroy destroy = new MUCUser.Destroy();
                    destroy.setJid(parser.getAttributeValue("", "jid"));
                    destroy.setReason(readReason(parser, name));
                    mucUser.setDestroy(destroy);
                }
            } else if (eventType == XmlPullParser.END_TAG && "x".equals(parser.getName())) {
                return mucUser;
            }
        }
    }

    private static MUCUser.Item parseItem(XmlPullParser parser) throws Exception {
        MUCUser.Item item = new MUCUser.Item(parser.getAttributeValue("", "affiliation"),
                parser.getAttributeValue("", "role"));
        item.setNick(parser.getAttributeValue("", "nick"));
        item.setJid(parser.getAttributeValue("", "jid"));
        item.setPhoto(parser.getAttributeValue("", "photo"));
        item.setMoodText(parser.getAttributeValue("", "mood_text"));
        item.setMoodImage(parser.getAttributeValue("", "mood_image"));
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("actor".equals(parser.getName())) {
                    item.setActor(parser.getAttributeValue("", "jid"));
                } else if ("reason".equals(parser.getName())) {
                    item.setReason(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                return item;
            }
        }
    }

    private static String readReason(XmlPullParser parser, String element) throws Exception {
        String reason = null;
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && "reason".equals(parser.getName())) {
                reason = parser.nextText();
            } else if (eventType == XmlPullParser.END_TAG && element.equals(parser.getName())) {
                return reason;
            }
        }
    }
}
