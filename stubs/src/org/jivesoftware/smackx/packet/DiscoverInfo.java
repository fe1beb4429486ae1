/*
 * Stands in for smackx 3.2.1's org.jivesoftware.smackx.packet.DiscoverInfo (it replaces the jar's
 * class of the same name: target/classes comes before the jar on the class path). Written for this
 * app: the modified Smack it was made for gave a room's identity the attributes avatar, members,
 * mood_text and mood_image besides 3.2.1's category, name and type. The rest keeps 3.2.1's members.
 */
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds a disco#info query. Identities and features go into copy-on-write lists, and the getters
 * hand out iterators over a snapshot copy. getChildElementXML writes the optional node attribute,
 * then every identity, then every feature, then the IQ's extensions. The package-private
 * appendAttribute, which DiscoverItems.Item also calls, writes an escaped attribute only when its
 * value is not null, so an identity's extra attributes are left out when unset.
 */
public class DiscoverInfo extends IQ {

    private final List<Feature> features = new CopyOnWriteArrayList<Feature>();
    private final List<Identity> identities = new CopyOnWriteArrayList<Identity>();
    private String node;

    public void addFeature(String feature) {
        features.add(new Feature(feature));
    }

    public Iterator<Feature> getFeatures() {
        return Collections.unmodifiableList(new ArrayList<Feature>(features)).iterator();
    }

    public void addIdentity(Identity identity) {
        identities.add(identity);
    }

    public Iterator<Identity> getIdentities() {
        return Collections.unmodifiableList(new ArrayList<Identity>(identities)).iterator();
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public boolean containsFeature(String feature) {
        for (Feature f : features) {
            if (feature.equals(f.getVar())) {
                return true;
            }
        }
        return false;
    }

    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"http://jabber.org/protocol/disco#info\"");
        if (getNode() != null) {
            buf.append(" node=\"").append(StringUtils.escapeForXML(getNode())).append("\"");
        }
        buf.append(">");
        for (Identity identity : identities) {
            buf.append(identity.toXML());
        }
        for (Feature feature : features) {
            buf.append(feature.toXML());
        }
        buf.append(getExtensionsXML());
        buf.append("</query>");
        return buf.toString();
    }

    public static class Identity {
        private final String category;
        private final String name;
        private String type;
        private String avatar;
        private String members;
        private String moodText;
        private String moodImage;

        public Identity(String category, String name) {
            this.category = category;
            this.name = name;
        }

        public String getCategory() {
            return category;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMembers() {
            return members;
        }

        public void setMembers(String members) {
            this.members = members;
        }

        public String getMoodText() {
            return moodText;
        }

        public void setMoodText(String moodText) {
            this.moodText = moodText;
        }

        public String getMoodImage() {
            return moodImage;
        }

        public void setMoodImage(String moodImage) {
            this.moodImage = moodImage;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<identity category=\"").append(category).append("\"");
            buf.append(" name=\"").append(StringUtils.escapeForXML(name)).append("\"");
            if (type != null) {
                buf.append(" type=\"").append(StringUtils.escapeForXML(type)).append("\"");
            }
            appendAttribute(buf, "avatar", avatar);
            appendAttribute(buf, "members", members);
            appendAttribute(buf, "mood_text", moodText);
            appendAttribute(buf, "mood_image", moodImage);
            buf.append("/>");
            return buf.toString();
        }
    }

    public static class Feature {
        private final String variable;

        public Feature(String variable) {
            this.variable = variable;
        }

        public String getVar() {
            return variable;
        }

        public String toXML() {
            return "<feature var=\"" + StringUtils.escapeForXML(variable) + "\"/>";
        }
    }

    static void appendAttribute(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(value)).append("\"");
        }
    }
}
