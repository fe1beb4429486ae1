/*
 * Carries a mood as an image reference and a text, sent as an empty x element in the app's mood
 * namespace. toXML writes each of the two as an escaped attribute only when it is non-empty, so an
 * extension with both unset serializes to a bare element. MoodExtensionProvider fills it back in
 * from the same attribute names.
 */
package com.soldavia.chat.model.smack.extensions;

import android.text.TextUtils;

import com.soldavia.chat.constants.XMPPConstants;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class MoodExtension implements PacketExtension {
    public static final String MOOD_EXTENSION_NAMESPACE = XMPPConstants.makeNamespace("mood");
    public static final String MOOD_EXTENSION_KEY_TEXT = "mood_text";
    public static final String MOOD_EXTENSION_KEY_IMAGE = "mood_image";

    private String moodImage;

    public String getMoodImage() {
        return this.moodImage;
    }

    public void setMoodImage(String moodImage) {
        this.moodImage = moodImage;
    }

    public String getMoodText() {
        return this.moodText;
    }

    public void setMoodText(String moodText) {
        this.moodText = moodText;
    }

    private String moodText;

    /**
     * Package-private so the provider in this package can create an empty instance and set its
     * fields afterwards.
     */
    MoodExtension() {
        super();
    }

    public MoodExtension(String moodImage, String moodText) {
        super();
        setMoodImage(moodImage);
        setMoodText(moodText);
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return MOOD_EXTENSION_NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();

        xml.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"");

        // TextUtils.isEmpty treats null and the empty string alike, so either one omits the
        // attribute.
        if (!TextUtils.isEmpty(getMoodImage())) {
            xml.append(" ").append(MOOD_EXTENSION_KEY_IMAGE).append("=\"").append(StringUtils.escapeForXML(getMoodImage())).append("\"");
        }

        if (!TextUtils.isEmpty(getMoodText())) {
            xml.append(" ").append(MOOD_EXTENSION_KEY_TEXT).append("=\"").append(StringUtils.escapeForXML(getMoodText())).append("\"");
        }

        xml.append(">");
        xml.append("</").append(getElementName()).append(">");

        return xml.toString();
    }

}
