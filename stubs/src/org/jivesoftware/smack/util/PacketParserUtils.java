/*
 * Stands in for Smack 3.2.1's org.jivesoftware.smack.util.PacketParserUtils (it replaces the jar's
 * class of the same name: target/classes comes before the jar on the class path). Written for this
 * app: the modified Smack it was made for read the attributes timestamp, senderNickname and state
 * of <message>, which 3.2.1 parses in this class without a hook. Everything else parses as in
 * 3.2.1, whose packet reader and connection call these methods.
 */
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacketParserUtils {

    private static final String PROPERTIES_NAMESPACE = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    public static Packet parseMessage(XmlPullParser parser) throws Exception {
        Message message = new Message();
        String id = parser.getAttributeValue("", "id");
        message.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
        message.setTo(parser.getAttributeValue("", "to"));
        message.setFrom(parser.getAttributeValue("", "from"));
        // The app's added types, such as typing, parse to their own constants through this stub's
        // Type.fromString. Smack 3.2.1's would turn them into normal.
        message.setType(Message.Type.fromString(parser.getAttributeValue("", "type")));
        // Smack 3.2.1 reads no timestamp. Here a missing attribute, or one that is not a number,
        // keeps the time at which new Message() ran, so such a received message carries its local
        // parse time.
        String timestamp = parser.getAttributeValue("", "timestamp");
        if (timestamp != null) {
            try {
                message.setTimestamp(Long.parseLong(timestamp.trim()));
            } catch (NumberFormatException e) {
                // a timestamp that is not a number leaves none
            }
        }
        // Smack 3.2.1 ignores these two attributes; here they are copied as read, and either stays
        // null when absent. A null state lets Message.getState fall back to the extension parsed
        // in the loop below.
        message.setSenderNickname(parser.getAttributeValue("", "senderNickname"));
        message.setState(parser.getAttributeValue("", "state"));
        String language = getLanguageAttribute(parser);
        String defaultLanguage;
        if (language != null && !"".equals(language.trim())) {
            message.setLanguage(language);
            defaultLanguage = language;
        } else {
            defaultLanguage = Packet.getDefaultLanguage();
        }

        Map<String, Object> properties = null;
        String thread = null;
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                String namespace = parser.getNamespace();
                if ("subject".equals(elementName)) {
                    String xmlLang = getLanguageAttribute(parser);
                    String subject = parseContent(parser);
                    if (message.getSubject(xmlLang == null ? defaultLanguage : xmlLang) == null) {
                        message.addSubject(xmlLang == null ? defaultLanguage : xmlLang, subject);
                    }
                } else if ("body".equals(elementName)) {
                    String xmlLang = getLanguageAttribute(parser);
                    String body = parseContent(parser);
                    if (message.getBody(xmlLang == null ? defaultLanguage : xmlLang) == null) {
                        message.addBody(xmlLang == null ? defaultLanguage : xmlLang, body);
                    }
                } else if ("thread".equals(elementName)) {
                    if (thread == null) {
                        thread = parser.nextText();
                    }
                } else if ("error".equals(elementName)) {
                    message.setError(parseError(parser));
                } else if ("properties".equals(elementName) && PROPERTIES_NAMESPACE.equals(namespace)) {
                    properties = parseProperties(parser);
                } else {
                    message.addExtension(parsePacketExtension(elementName, namespace, parser));
                }
            } else if (eventType == XmlPullParser.END_TAG && "message".equals(parser.getName())) {
                break;
            }
        }
        message.setThread(thread);
        if (properties != null) {
            for (Map.Entry<String, Object> property : properties.entrySet()) {
                message.setProperty(property.getKey(), property.getValue());
            }
        }
        return message;
    }

    /**
     * The text of the element the parser stands on, child elements included as XML.
     */
    private static String parseContent(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder content = new StringBuilder();
        int depth = parser.getDepth();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return content.toString();
            }
            content.append(parser.getText());
        }
    }

    public static Presence parsePresence(XmlPullParser parser) throws Exception {
        Presence.Type type = Presence.Type.available;
        String typeString = parser.getAttributeValue("", "type");
        if (typeString != null && !"".equals(typeString)) {
            try {
                type = Presence.Type.valueOf(typeString);
            } catch (IllegalArgumentException e) {
                System.err.println("Found invalid presence type " + typeString);
            }
        }
        Presence presence = new Presence(type);
        presence.setTo(parser.getAttributeValue("", "to"));
        presence.setFrom(parser.getAttributeValue("", "from"));
        String id = parser.getAttributeValue("", "id");
        presence.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
        String language = getLanguageAttribute(parser);
        if (language != null && !"".equals(language.trim())) {
            presence.setLanguage(language);
        }

        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                String namespace = parser.getNamespace();
                if ("status".equals(elementName)) {
                    presence.setStatus(parser.nextText());
                } else if ("priority".equals(elementName)) {
                    try {
                        presence.setPriority(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException e) {
                        // a priority that is not a number is left out
                    } catch (IllegalArgumentException e) {
                        // one out of range counts as 0
                        presence.setPriority(0);
                    }
                } else if ("show".equals(elementName)) {
                    String modeText = parser.nextText();
                    try {
                        presence.setMode(Presence.Mode.valueOf(modeText));
                    } catch (IllegalArgumentException e) {
                        System.err.println("Found invalid presence mode " + modeText);
                    }
                } else if ("error".equals(elementName)) {
                    presence.setError(parseError(parser));
                } else if ("properties".equals(elementName) && PROPERTIES_NAMESPACE.equals(namespace)) {
                    for (Map.Entry<String, Object> property : parseProperties(parser).entrySet()) {
                        presence.setProperty(property.getKey(), property.getValue());
                    }
                } else {
                    presence.addExtension(parsePacketExtension(elementName, namespace, parser));
                }
            } else if (eventType == XmlPullParser.END_TAG && "presence".equals(parser.getName())) {
                return presence;
            }
        }
    }

    public static IQ parseIQ(XmlPullParser parser, Connection connection) throws Exception {
        IQ iqPacket = null;
        String id = parser.getAttributeValue("", "id");
        String to = parser.getAttributeValue("", "to");
        String from = parser.getAttributeValue("", "from");
        IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
        XMPPError error = null;

        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                String namespace = parser.getNamespace();
                if ("error".equals(elementName)) {
                    error = parseError(parser);
                } else if ("query".equals(elementName) && "jabber:iq:auth".equals(namespace)) {
                    iqPacket = parseAuthentication(parser);
                } else if ("query".equals(elementName) && "jabber:iq:roster".equals(namespace)) {
                    iqPacket = parseRoster(parser);
                } else if ("query".equals(elementName) && "jabber:iq:register".equals(namespace)) {
                    iqPacket = parseRegistration(parser);
                } else if ("bind".equals(elementName) && "urn:ietf:params:xml:ns:xmpp-bind".equals(namespace)) {
                    iqPacket = parseResourceBinding(parser);
                } else {
                    Object provider = ProviderManager.getInstance().getIQProvider(elementName, namespace);
                    if (provider instanceof IQProvider) {
                        iqPacket = ((IQProvider) provider).parseIQ(parser);
                    } else if (provider instanceof Class) {
                        iqPacket = (IQ) parseWithIntrospection(elementName, (Class) provider, parser);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG && "iq".equals(parser.getName())) {
                break;
            }
        }

        if (iqPacket == null) {
            if (IQ.Type.GET == type || IQ.Type.SET == type) {
                // A request nobody here knows is answered with feature-not-implemented.
                IQ reply = new IQ() {
                    public String getChildElementXML() {
                        return null;
                    }
                };
                reply.setPacketID(id);
                reply.setTo(from);
                reply.setFrom(to);
                reply.setType(IQ.Type.ERROR);
                reply.setError(new XMPPError(XMPPError.Condition.feature_not_implemented));
                connection.sendPacket(reply);
                return null;
            }
            iqPacket = new IQ() {
                public String getChildElementXML() {
                    return null;
                }
            };
        }
        iqPacket.setPacketID(id);
        iqPacket.setTo(to);
        iqPacket.setFrom(from);
        iqPacket.setType(type);
        iqPacket.setError(error);
        return iqPacket;
    }

    private static Authentication parseAuthentication(XmlPullParser parser) throws Exception {
        Authentication authentication = new Authentication();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("username".equals(name)) {
                    authentication.setUsername(parser.nextText());
                } else if ("password".equals(name)) {
                    authentication.setPassword(parser.nextText());
                } else if ("digest".equals(name)) {
                    authentication.setDigest(parser.nextText());
                } else if ("resource".equals(name)) {
                    authentication.setResource(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                return authentication;
            }
        }
    }

    private static RosterPacket parseRoster(XmlPullParser parser) throws Exception {
        RosterPacket roster = new RosterPacket();
        RosterPacket.Item item = null;
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    item = new RosterPacket.Item(parser.getAttributeValue("", "jid"), parser.getAttributeValue("", "name"));
                    item.setItemStatus(RosterPacket.ItemStatus.fromString(parser.getAttributeValue("", "ask")));
                    String subscription = parser.getAttributeValue("", "subscription");
                    item.setItemType(RosterPacket.ItemType.valueOf(subscription != null ? subscription : "none"));
                    // The server's further attributes are the item's extended fields.
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attribute = parser.getAttributeName(i);
                        if (!"jid".equals(attribute) && !"name".equals(attribute) && !"ask".equals(attribute)
                                && !"subscription".equals(attribute)) {
                            item.setExtendedField(attribute, parser.getAttributeValue(i));
                        }
                    }
                } else if ("group".equals(parser.getName()) && item != null) {
                    String groupName = parser.nextText();
                    if (groupName != null && groupName.trim().length() > 0) {
                        item.addGroupName(groupName);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("item".equals(parser.getName()) && item != null) {
                    // Unlike Smack 3.2.1, the item's extended fields are also stored in
                    // RosterPacket's static map under the lowercased JID before the item joins the
                    // packet. A later item for the same JID replaces them, even with an empty map.
                    RosterPacket.receivedFields(item);
                    roster.addRosterItem(item);
                    item = null;
                } else if ("query".equals(parser.getName())) {
                    return roster;
                }
            }
        }
    }

    private static Registration parseRegistration(XmlPullParser parser) throws Exception {
        Registration registration = new Registration();
        Map<String, String> fields = null;
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("jabber:iq:register".equals(parser.getNamespace())) {
                    String name = parser.getName();
                    String value = "";
                    if (fields == null) {
                        fields = new HashMap<String, String>();
                    }
                    if (parser.next() == XmlPullParser.TEXT) {
                        value = parser.getText();
                    }
                    if ("instructions".equals(name)) {
                        registration.setInstructions(value);
                    } else {
                        fields.put(name, value);
                    }
                } else {
                    registration.addExtension(parsePacketExtension(parser.getName(), parser.getNamespace(), parser));
                }
            } else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                registration.setAttributes(fields);
                return registration;
            }
        }
    }

    private static Bind parseResourceBinding(XmlPullParser parser) throws IOException, XmlPullParserException {
        Bind bind = new Bind();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("resource".equals(parser.getName())) {
                    bind.setResource(parser.nextText());
                } else if ("jid".equals(parser.getName())) {
                    bind.setJid(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG && "bind".equals(parser.getName())) {
                return bind;
            }
        }
    }

    public static Collection<String> parseMechanisms(XmlPullParser parser) throws Exception {
        return parseTextList(parser, "mechanism", "mechanisms");
    }

    public static Collection<String> parseCompressionMethods(XmlPullParser parser) throws IOException, XmlPullParserException {
        return parseTextList(parser, "method", "compression");
    }

    private static Collection<String> parseTextList(XmlPullParser parser, String item, String end)
            throws IOException, XmlPullParserException {
        List<String> texts = new ArrayList<String>();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && item.equals(parser.getName())) {
                texts.add(parser.nextText());
            } else if (eventType == XmlPullParser.END_TAG && end.equals(parser.getName())) {
                return texts;
            }
        }
    }

    /**
     * Jive's packet properties: name, and value of type integer, long, float, double, boolean,
     * string or java-object (a serialized object in Base64).
     */
    public static Map<String, Object> parseProperties(XmlPullParser parser) throws Exception {
        Map<String, Object> properties = new HashMap<String, Object>();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && "property".equals(parser.getName())) {
                String name = null;
                String type = null;
                String valueText = null;
                while (true) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.START_TAG) {
                        if ("name".equals(parser.getName())) {
                            name = parser.nextText();
                        } else if ("value".equals(parser.getName())) {
                            type = parser.getAttributeValue("", "type");
                            valueText = parser.nextText();
                        }
                    } else if (eventType == XmlPullParser.END_TAG && "property".equals(parser.getName())) {
                        break;
                    }
                }
                Object value = propertyValue(type, valueText);
                if (name != null && value != null) {
                    properties.put(name, value);
                }
            } else if (eventType == XmlPullParser.END_TAG && "properties".equals(parser.getName())) {
                return properties;
            }
        }
    }

    private static Object propertyValue(String type, String text) {
        if (text == null) {
            return null;
        }
        if ("integer".equals(type)) {
            return Integer.valueOf(text);
        } else if ("long".equals(type)) {
            return Long.valueOf(text);
        } else if ("float".equals(type)) {
            return Float.valueOf(text);
        } else if ("double".equals(type)) {
            return Double.valueOf(text);
        } else if ("boolean".equals(type)) {
            return Boolean.valueOf(text);
        } else if ("string".equals(type)) {
            return text;
        } else if ("java-object".equals(type)) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(StringUtils.decodeBase64(text)));
                return in.readObject();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The condition is the last element inside the failure.
     */
    public static SASLMechanism.Failure parseSASLFailure(XmlPullParser parser) throws Exception {
        String condition = null;
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (!"failure".equals(parser.getName())) {
                    condition = parser.getName();
                }
            } else if (eventType == XmlPullParser.END_TAG && "failure".equals(parser.getName())) {
                return new SASLMechanism.Failure(condition);
            }
        }
    }

    public static StreamError parseStreamError(XmlPullParser parser) throws IOException, XmlPullParserException {
        StreamError streamError = null;
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                streamError = new StreamError(parser.getName());
            } else if (eventType == XmlPullParser.END_TAG && "error".equals(parser.getName())) {
                return streamError;
            }
        }
    }

    public static XMPPError parseError(XmlPullParser parser) throws Exception {
        String errorNamespace = "urn:ietf:params:xml:ns:xmpp-stanzas";
        String code = "-1";
        String typeText = null;
        String message = null;
        String condition = null;
        List<PacketExtension> extensions = new ArrayList<PacketExtension>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("code".equals(parser.getAttributeName(i))) {
                code = parser.getAttributeValue("", "code");
            }
            if ("type".equals(parser.getAttributeName(i))) {
                typeText = parser.getAttributeValue("", "type");
            }
        }
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("text".equals(parser.getName())) {
                    message = parser.nextText();
                } else if (errorNamespace.equals(parser.getNamespace())) {
                    condition = parser.getName();
                } else {
                    extensions.add(parsePacketExtension(parser.getName(), parser.getNamespace(), parser));
                }
            } else if (eventType == XmlPullParser.END_TAG && "error".equals(parser.getName())) {
                break;
            }
        }
        XMPPError.Type type = XMPPError.Type.CANCEL;
        try {
            if (typeText != null) {
                type = XMPPError.Type.valueOf(typeText.toUpperCase());
            }
        } catch (IllegalArgumentException e) {
            // an unknown type stays cancel
        }
        int errorCode;
        // Smack 3.2.1 passes the code to Integer.parseInt unguarded, so a code such as "abc" fails
        // the whole parse there. This stub gives -1 instead.
        try {
            errorCode = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            errorCode = -1;
        }
        return new XMPPError(errorCode, type, condition, message, extensions);
    }

    public static PacketExtension parsePacketExtension(String elementName, String namespace, XmlPullParser parser)
            throws Exception {
        Object provider = ProviderManager.getInstance().getExtensionProvider(elementName, namespace);
        if (provider instanceof PacketExtensionProvider) {
            return ((PacketExtensionProvider) provider).parseExtension(parser);
        } else if (provider instanceof Class) {
            return (PacketExtension) parseWithIntrospection(elementName, (Class) provider, parser);
        }
        // No provider: the child elements' texts, by name.
        DefaultPacketExtension extension = new DefaultPacketExtension(elementName, namespace);
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (parser.isEmptyElementTag()) {
                    extension.setValue(name, "");
                } else if (parser.next() == XmlPullParser.TEXT) {
                    extension.setValue(name, parser.getText());
                }
            } else if (eventType == XmlPullParser.END_TAG && elementName.equals(parser.getName())) {
                return extension;
            }
        }
    }

    private static String getLanguageAttribute(XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);
            if ("xml:lang".equals(attributeName)
                    || ("lang".equals(attributeName) && "xml".equals(parser.getAttributePrefix(i)))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Makes an object of the class and sets each child element's text through the setter of its
     * name.
     */
    public static Object parseWithIntrospection(String elementName, Class objectClass, XmlPullParser parser)
            throws Exception {
        Object object = objectClass.newInstance();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String text = parser.nextText();
                String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                // Smack 3.2.1 takes the value's type from the matching getter and fails when the
                // getter or setter is missing. This stub needs no getter and uses the first public
                // one-argument setter of that name. It skips an element that has none, so
                // <foo>x</foo> with no setFoo is ignored.
                for (Method method : objectClass.getMethods()) {
                    if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                        method.invoke(object, decode(method.getParameterTypes()[0], text));
                        break;
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG && elementName.equals(parser.getName())) {
                return object;
            }
        }
    }

    private static Object decode(Class type, String value) throws Exception {
        String name = type.getName();
        if ("java.lang.String".equals(name)) {
            return value;
        } else if ("boolean".equals(name)) {
            return Boolean.valueOf(value);
        } else if ("int".equals(name)) {
            return Integer.valueOf(value);
        } else if ("long".equals(name)) {
            return Long.valueOf(value);
        } else if ("float".equals(name)) {
            return Float.valueOf(value);
        } else if ("double".equals(name)) {
            return Double.valueOf(value);
        } else if ("java.lang.Class".equals(name)) {
            return Class.forName(value);
        }
        return null;
    }
}
