/*
 * Custom message stanza of type file_summon addressed to a room, which writes its own XML instead
 * of using Smack's message serialization. toXML emits id, to, from, type, senderNickname and
 * timestamp as attributes, then a body whose children come from the map, then any packet
 * extensions. Each non-empty map value becomes an escaped element named by its key.
 */
package com.soldavia.chat.model.smack.packets;

import android.text.TextUtils;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class MagicSpell extends Packet {
    private String toDialog;
    /**
     * This field, set only by the constructor, is what toXML writes as the from attribute.
     */
    private String from;

    private HashMap<String, String> hashMap;

    private String senderNick;
    private long timestamp;

    /**
     * The map is kept by reference, not copied; its keys become element names inside the body.
     */
    public MagicSpell(String _from, String _roomJid, String _senderNick, long _timestamp, HashMap<String, String> peerJid) {
        super();

        from = _from;
        toDialog = _roomJid;
        senderNick = _senderNick;
        timestamp = _timestamp;

        hashMap = peerJid;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();

        xml.append("<").append("message ");

        // id, to and from are written only when non-null; to and from values are escaped.
        if (getPacketID() != null) {
            xml.append("id=\"").append(getPacketID()).append("\" ");
        }
        if (toDialog != null) {
            xml.append("to=\"").append(StringUtils.escapeForXML(toDialog)).append("\" ");
        }
        if (from != null) {
            xml.append("from=\"").append(StringUtils.escapeForXML(from)).append("\" ");
        }

        xml.append("type=\"").append("file_summon").append("\" ");

        xml.append("senderNickname=\"").append(senderNick != null ? StringUtils.escapeForXML(senderNick) : null).append("\" ");
        // The long timestamp is written as decimal digits, and this attribute closes the start
        // tag.
        xml.append("timestamp=\"").append(timestamp).append("\">");

        // Add the payload section if there is one.
        xml.append(getChildElementXML());

        // Add packet extensions.
        if (getExtensions() != null) {
            for (PacketExtension extension : getExtensions()) {
                xml.append(extension.toXML());
            }
        }

        xml.append("</").append("message").append(">");

        return xml.toString();
    }

    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder();

        xml.append("<").append("body").append(">");

        if (hashMap != null && !hashMap.isEmpty()) {
            for (String key :
                    hashMap.keySet()) {
                // Null or empty values are dropped, and keys are used raw as tag names, so they
                // must be valid XML names. For example, a map of url to "a&b" gives
                // <body><url>a&amp;b</url></body>.
                if (!TextUtils.isEmpty(hashMap.get(key)))
                    xml.append("<").append(key).append(">")
                            .append(StringUtils.escapeForXML(hashMap.get(key)))
                            .append("</").append(key).append(">");
            }

        }

        xml.append("</").append("body").append(">");

        return xml.toString();
    }
}
