/*
 * Carries the avatar extension and serialises it as an empty x element in the avatar namespace.
 * Its avatar attribute, when set, holds the URI escaped for XML. The no-argument constructor
 * together with the setter lets the URI be filled in after the object is created, for example by a
 * parser.
 */
package com.soldavia.chat.model.smack.extensions;

import com.soldavia.chat.constants.XMPPConstants;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The x extension of an avatar_changed presence; its avatar attribute holds the new avatar's URL.
 */
public class AvatarExtension implements PacketExtension {

    public static final String AVATAR_EXTENSION_NAMESPACE = XMPPConstants.makeNamespace("avatar");

    private String avatarUri;

    public AvatarExtension() {
    }

    public AvatarExtension(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return AVATAR_EXTENSION_NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"");
        // A null URI leaves the attribute out entirely, giving just the namespaced empty element,
        // rather than writing avatar="null".
        if (avatarUri != null) {
            xml.append(" avatar=\"").append(StringUtils.escapeForXML(avatarUri)).append("\"");
        }
        xml.append("/>");
        return xml.toString();
    }
}
