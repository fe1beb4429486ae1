package com.synolin.utilities.android.prefs;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <b>{@link java.util.Set} support for {@link SharedPreferences.Editor} and {@link SharedPreferences}.</b>
 * <p/>
 * <b>Note:</b><br/>
 * On Android version below 3.0 (HONEYCOMB), Set supports is made by serialising/deserialising
 * Set to XML.
 */
public class PreferenceSets {

    /**
     * Serialise the given Set of String into a String using XML file format.
     *
     * @param set the Set to serialise.
     * @return a serialised form of the {@code set}.
     */
    private static String serializeSet(final Set<String> set) {
        // A null or empty set gives "". If building or transforming the XML fails, the exception
        // is swallowed and null is returned. For example, {"a","b"} gives <set><item v="a"/><item
        // v="b"/></set>, in the set's iteration order.
        String xml = null;
        if (set != null && !set.isEmpty()) {
            try {
                final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                final Document document = documentBuilder.newDocument();

                final TransformerFactory transformerFactory = TransformerFactory.newInstance();
                final Transformer transformer = transformerFactory.newTransformer();

                final Element rootElement = document.createElement("set");

                for (final String item : set) {
                    final Element v = document.createElement("item");
                    // Each value is stored as an attribute, so the Transformer escapes characters
                    // such as '<' and '&' in it.
                    v.setAttribute("v", item);
                    rootElement.appendChild(v);
                }
                document.appendChild(rootElement);

                final StringWriter stringWriter = new StringWriter();

                final DOMSource domSource = new DOMSource(document);
                final StreamResult streamResult = new StreamResult(stringWriter);

                transformer.transform(domSource, streamResult);
                xml = stringWriter.toString();
            } catch (ParserConfigurationException e) {
            } catch (TransformerException e) {
            }
        } else {
            xml = "";
        }
        return xml;
    }

    /**
     * Deserialise a Set of String from a {@code xml} file format.
     *
     * @param xml the XML file format containing data.
     * @return the Set of String deserialised from {@code xml}, or {@code null} if it cannot be parsed.
     */
    private static Set<String> deserializeSet(final String xml) {
        // Null or empty input gives an empty set, and input that cannot be parsed gives null.
        Set<String> set = null;
        if (TextUtils.isEmpty(xml)) {
            set = new HashSet<String>(0);
        } else {
            try {
                final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

                final InputSource inputSource = new InputSource(new StringReader(xml));
                final Document document = documentBuilder.parse(inputSource);

                final NodeList nodeList = document.getElementsByTagName("item");
                set = new HashSet<String>(nodeList.getLength());
                for (int i = 0, n = nodeList.getLength(); i < n; ++i) {
                    final Node node = nodeList.item(i);
                    if ("item".equals(node.getNodeName())) {
                        final NamedNodeMap namedNodeMap = node.getAttributes();
                        if (namedNodeMap != null) {
                            final Node nodeV = namedNodeMap.getNamedItem("v");
                            if (nodeV != null) {
                                String v = nodeV.getNodeValue();
                                // Items whose "v" is missing or empty are skipped, so an empty
                                // string never survives a round trip.
                                if (!TextUtils.isEmpty(v)) {
                                    set.add(v);
                                }
                            }
                        }
                    }
                }
            } catch (ParserConfigurationException e) {
                set = null;
            } catch (SAXException e) {
                set = null;
            } catch (IOException e) {
                set = null;
            }
        }
        return set;
    }

    /**
     * <u>As a high-level client of {@link PreferenceSets}, I use this method in place of
     * {@link SharedPreferences.Editor}#putStringSet(String,Set&lt;String&gt;)</u>
     * <br/>
     * ---------- <p/>
     * <b>Set a Set of String values in the preferences editor,
     * to be written back once {@link SharedPreferences.Editor#commit}
     * or {@link SharedPreferences.Editor#apply()} are called.</b>
     * <p/>
     * On Android version below 3.0 (HONEYCOMB), Set supports is made by storing
     * Set into {@link SharedPreferences} as a serialised XML file format.
     *
     * @param editor The SharedPreferences.Editor that is to be modified.
     * @param key    The name of the preference to modify.
     * @param values The Set to be added to the preference.
     * @return Returns the same SharedPreferences.Editor object.
     */
    public static SharedPreferences.Editor putStringSet(
            final SharedPreferences.Editor editor,
            final String key,
            final Set<String> values) {

        if (key != null || values != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                final String xml = serializeSet(values);
                // Serialisation gives "" for a null or empty set, which is written so a stored set
                // is cleared, and null on XML failure, where nothing is written and any previously
                // stored value is left as it was.
                if (xml != null) {
                    return editor.putString(key, xml);
                }
            } else {
                // From HONEYCOMB on, the platform's own Set storage is used under the same key.
                return editor.putStringSet(key, values);
            }
        }
        return editor;
    }

    /**
     * <u>As a high-level client of {@link PreferenceSets}, I use this method in place of
     * {@link SharedPreferences}#getStringSet(...)</u>
     * <br/>
     * -------------- <p/>
     * <b>Retrieve a Set of String values from the preferences.</b>
     * <p/>
     * On Android version below 3.0 (HONEYCOMB), Set supports is made by deserialising
     * string value from {@link SharedPreferences} as an XML file format.
     *
     * @param preferences The SharedPreferences.from which to retrieve the Set.
     * @param key         The name of the preference to retrieve.
     * @param defValues   Value to return if this preference does not exist.<br/><i>defValues is
     *                    ignored for Android version below 3.0 (HONEYCOMB)</i>
     * @return Returns the preference value if it exists, or {@code defValues}. On Android
     * version below HONEYCOMB, returns an empty Set if the preference does not exist.
     */
    public static Set<String> getStringSet(
            final SharedPreferences preferences,
            final String key,
            final Set<String> defValues) {

        // A null preferences or key returns null, not defValues.
        Set<String> set = null;
        if (preferences != null && key != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // Below HONEYCOMB, a missing or empty value gives an empty set rather than
                // defValues, and malformed XML gives null.
                final String xml = preferences.getString(key, null);
                if (!TextUtils.isEmpty(xml)) {
                    set = deserializeSet(xml);
                } else {
                    set = new HashSet<String>(0);
                }
            } else {
                set = preferences.getStringSet(key, defValues);
            }
        }
        return set;
    }
}
