/*
 * Turns an incoming extension element into an AvatarExtension, reading only its unnamespaced
 * avatar attribute; if that attribute is absent, the parser returns null and the URI stays null.
 */
package com.soldavia.chat.model.smack.extensions;

import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class AvatarExtensionProvider implements PacketExtensionProvider {

    @Override
    public AvatarExtension parseExtension(XmlPullParser parser) {
        AvatarExtension avatarExtension = new AvatarExtension();
        avatarExtension.setAvatarUri(parser.getAttributeValue("", "avatar"));
        return avatarExtension;
    }
}
