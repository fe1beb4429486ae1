/*
 * Message extension serialized as an empty x element in the app's message namespace, with each
 * entry of a string map written as an escaped attribute. Callers build the map directly, from one
 * key and value, or through getSyncDeleteMessageExtension, which carries a timestamp range. The
 * key constants name attributes that can be placed in the map.
 */
package com.soldavia.chat.model.smack.extensions;

import com.soldavia.chat.constants.XMPPConstants;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class MessageExtension implements PacketExtension {

    public static final String MESSAGE_EXTENSION_NAMESPACE = XMPPConstants.makeNamespace("message");
    public static final String MESSAGE_EXTENSION_SECURITY_LEVEL = "securityLevel";
    public static final String MESSAGE_EXTENSION_MELTING = "melting";
    public static final int MELTING_MESSAGE_DEFAULT_MILLISECONDS = 30000;

    public static final String MESSAGE_EXTENSION_KEY_TO_TIMESTAMP = "toTimestamp";
    public static final String MESSAGE_EXTENSION_KEY_FROM_TIMESTAMP = "fromTimestamp";
    public static final String MESSAGE_EXTENSION_KEY_STATE = "state";
    public static final String MESSAGE_EXTENSION_KEY_ROOM_TYPE = "room_type";
    public static final String MESSAGE_EXTENSION_KEY_ROOM_AVA = "avatar";
    public static final String MESSAGE_EXTENSION_KEY_NAME = "name";

    Map<String, String> attributeValueMap;

    MessageExtension() {
        super();
    }

    public MessageExtension(Map<String, String> attributeValueMap) {
        super();
        this.attributeValueMap = attributeValueMap;
    }

    /**
     * Wraps the single pair in an anonymous HashMap subclass, so the resulting element has exactly
     * one attribute.
     */
    public MessageExtension(String key, String value) {
        this(new HashMap<String, String>() {{
            put(key, value);
        }});
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return MESSAGE_EXTENSION_NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();

        xml.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"");

        // Keys are written unescaped and only values are escaped, so keys must already be valid
        // XML attribute names; HashMap iteration means attribute order is not fixed.
        for (String key : attributeValueMap.keySet()) {
            xml.append(" ").append(key).append("=\"").append(StringUtils.escapeForXML(attributeValueMap.get(key))).append("\"");
        }

        // The element is always empty; all data travels in the attributes.
        xml.append(">");
        xml.append("</").append(getElementName()).append(">");

        return xml.toString();
    }

    public Map<String, String> getAttributeValueMap() {
        return attributeValueMap;
    }

    /**
     * Returns null when the range is reversed, and equal timestamps are accepted. For example,
     * from 100 and to 200 give the attributes fromTimestamp="100" and toTimestamp="200", in either
     * order.
     */
    public static MessageExtension getSyncDeleteMessageExtension(long fromTimestamp, long toTimestamp) {
        if (fromTimestamp > toTimestamp)
            return null;
        Map<String, String> map = new HashMap<String, String>();
        map.put(MESSAGE_EXTENSION_KEY_FROM_TIMESTAMP, String.valueOf(fromTimestamp));
        map.put(MESSAGE_EXTENSION_KEY_TO_TIMESTAMP, String.valueOf(toTimestamp));
        return new MessageExtension(map);
    }
}
