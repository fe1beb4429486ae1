/*
 * Stanzas read by read() come back as El trees that relay unchanged through toString(). parseJson
 * loads the directory lists for StandInServer, and json() writes JSON back out.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A small XML element tree for stanzas, read from a StAX stream and written back as text, plus
 * a lenient JSON reader and a JSON writer for the directory service. Attributes and namespace
 * declarations are kept as read, so a relayed stanza goes out as it came in.
 */
final class Xml {

    private Xml() {
    }

    /** One element: its qualified name, its resolved namespace, attributes and children. */
    static final class El {
        final String name;
        final String ns;
        final LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
        final List<Object> kids = new ArrayList<>();

        /** An element that declares ns as its default namespace (none when ns is null). */
        El(String name, String ns) {
            this(name, ns, true);
        }

        private El(String name, String ns, boolean declare) {
            this.name = name;
            this.ns = ns;
            if (declare && ns != null) {
                attrs.put("xmlns", ns);
            }
        }

        String local() {
            int i = name.indexOf(':');
            return i < 0 ? name : name.substring(i + 1);
        }

        String attr(String key) {
            return attrs.get(key);
        }

        /** Sets the attribute, or removes it when the value is null. */
        El attr(String key, Object value) {
            if (value == null) {
                attrs.remove(key);
            } else {
                attrs.put(key, String.valueOf(value));
            }
            return this;
        }

        El add(El child) {
            kids.add(child);
            return child;
        }

        /** Adds a child element holding only text, and returns this element. */
        El addText(String childName, String text) {
            El child = new El(childName, null);
            if (text != null) {
                child.kids.add(text);
            }
            kids.add(child);
            return this;
        }

        El text(String text) {
            if (text != null) {
                kids.add(text);
            }
            return this;
        }

        List<El> elements() {
            List<El> list = new ArrayList<>();
            for (Object kid : kids) {
                if (kid instanceof El) {
                    list.add((El) kid);
                }
            }
            return list;
        }

        El first() {
            for (Object kid : kids) {
                if (kid instanceof El) {
                    return (El) kid;
                }
            }
            return null;
        }

        /** The first child with this local name, in any namespace. */
        El child(String localName) {
            for (El e : elements()) {
                if (e.local().equals(localName)) {
                    return e;
                }
            }
            return null;
        }

        El child(String localName, String namespace) {
            for (El e : elements()) {
                if (e.local().equals(localName) && namespace.equals(e.ns)) {
                    return e;
                }
            }
            return null;
        }

        List<El> children(String localName) {
            List<El> list = new ArrayList<>();
            for (El e : elements()) {
                if (e.local().equals(localName)) {
                    list.add(e);
                }
            }
            return list;
        }

        String text() {
            StringBuilder sb = new StringBuilder();
            for (Object kid : kids) {
                if (kid instanceof String) {
                    sb.append(kid);
                }
            }
            return sb.toString();
        }

        /** Trimmed text of the first child with this name, or null when there is none. */
        String childText(String localName) {
            El e = child(localName);
            return e == null ? null : e.text().trim();
        }

        El copy() {
            El c = new El(name, ns, false);
            c.attrs.putAll(attrs);
            for (Object kid : kids) {
                c.kids.add(kid instanceof El ? ((El) kid).copy() : kid);
            }
            return c;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            write(sb);
            return sb.toString();
        }

        void write(StringBuilder sb) {
            sb.append('<').append(name);
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue(), true)).append('"');
            }
            if (kids.isEmpty()) {
                sb.append("/>");
                return;
            }
            sb.append('>');
            for (Object kid : kids) {
                if (kid instanceof El) {
                    ((El) kid).write(sb);
                } else {
                    sb.append(escape((String) kid, false));
                }
            }
            sb.append("</").append(name).append('>');
        }
    }

    /** Escapes markup; in an attribute also line breaks and tabs, which a parser would normalize. */
    static String escape(String s, boolean attribute) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (attribute && (c == '\n' || c == '\r' || c == '\t')) {
                sb.append("&#").append((int) c).append(';');
                continue;
            }
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads the element the reader stands on (a START_ELEMENT), up to and including its end. */
    static El read(XMLStreamReader r) throws XMLStreamException {
        String prefix = r.getPrefix();
        String name = prefix == null || prefix.isEmpty() ? r.getLocalName() : prefix + ":" + r.getLocalName();
        El e = new El(name, r.getNamespaceURI(), false);
        for (int i = 0; i < r.getNamespaceCount(); i++) {
            String p = r.getNamespacePrefix(i);
            e.attrs.put(p == null || p.isEmpty() ? "xmlns" : "xmlns:" + p, r.getNamespaceURI(i));
        }
        for (int i = 0; i < r.getAttributeCount(); i++) {
            String p = r.getAttributePrefix(i);
            String key = p == null || p.isEmpty() ? r.getAttributeLocalName(i) : p + ":" + r.getAttributeLocalName(i);
            e.attrs.put(key, r.getAttributeValue(i));
        }
        while (true) {
            int ev = r.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                e.kids.add(read(r));
            } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA
                    || ev == XMLStreamConstants.SPACE) {
                e.kids.add(r.getText());
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                return e;
            }
        }
    }

    /** Parses a whole document, e.g. a stored vCard. */
    static El parse(String xml) {
        try {
            XMLStreamReader r = XmppServer.FACTORY.createXMLStreamReader(new java.io.StringReader(xml));
            while (r.next() != XMLStreamConstants.START_ELEMENT) {
                // skip the prolog
            }
            return read(r);
        } catch (XMLStreamException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // JSON

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object v : (List<?>) o) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, v);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c == '\r') {
                    sb.append("\\r");
                } else if (c == '\t') {
                    sb.append("\\t");
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /**
     * Parses JSON leniently: raw control characters inside strings and bare words (the app writes
     * {"countryid":US} unquoted) are taken as text. Objects come back as LinkedHashMap, arrays as
     * ArrayList, numbers and words as String.
     */
    static Object parseJson(String s) {
        int[] pos = {0};
        return value(s, pos);
    }

    private static void skip(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static Object value(String s, int[] pos) {
        skip(s, pos);
        if (pos[0] >= s.length()) {
            return null;
        }
        char c = s.charAt(pos[0]);
        if (c == '{') {
            pos[0]++;
            Map<String, Object> map = new LinkedHashMap<>();
            while (true) {
                skip(s, pos);
                // Input that ends before the closing brace gives the entries read so far. A
                // standard JSON parser rejects such input.
                if (pos[0] >= s.length()) {
                    return map;
                }
                if (s.charAt(pos[0]) == '}') {
                    pos[0]++;
                    return map;
                }
                if (s.charAt(pos[0]) == ',') {
                    pos[0]++;
                    continue;
                }
                String key = String.valueOf(value(s, pos));
                skip(s, pos);
                // A missing colon is passed over, so the next value still becomes this key's value
                // where standard JSON parsing would fail; {"a" 1} gives a=1.
                if (pos[0] < s.length() && s.charAt(pos[0]) == ':') {
                    pos[0]++;
                }
                map.put(key, value(s, pos));
            }
        }
        if (c == '[') {
            pos[0]++;
            List<Object> list = new ArrayList<>();
            while (true) {
                skip(s, pos);
                // As with objects, an unclosed array yields the items read so far.
                if (pos[0] >= s.length()) {
                    return list;
                }
                if (s.charAt(pos[0]) == ']') {
                    pos[0]++;
                    return list;
                }
                if (s.charAt(pos[0]) == ',') {
                    pos[0]++;
                    continue;
                }
                list.add(value(s, pos));
            }
        }
        if (c == '"') {
            pos[0]++;
            StringBuilder sb = new StringBuilder();
            while (pos[0] < s.length()) {
                char d = s.charAt(pos[0]++);
                if (d == '"') {
                    break;
                }
                if (d == '\\' && pos[0] < s.length()) {
                    char esc = s.charAt(pos[0]++);
                    switch (esc) {
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            if (pos[0] + 4 <= s.length()) {
                                sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                                pos[0] += 4;
                            }
                            break;
                        default: sb.append(esc);
                    }
                } else {
                    sb.append(d);
                }
            }
            return sb.toString();
        }
        int start = pos[0];
        while (pos[0] < s.length() && ",}]:".indexOf(s.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        String word = s.substring(start, pos[0]).trim();
        // Only the bare word null becomes null. true and false come back as the Strings "true" and
        // "false", not as Booleans as in standard JSON.
        return word.equals("null") ? null : word;
    }
}
