/*
 * Stands in for smackx 3.2.1's org.jivesoftware.smackx.packet.DiscoverItems (it replaces the jar's
 * class of the same name: target/classes comes before the jar on the class path). Written for this
 * app: the modified Smack it was made for gave a room item the attributes room_type, avatar,
 * members, mood_text and mood_image besides 3.2.1's jid, name, node and action. The rest keeps
 * 3.2.1's members.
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
 * Builds a disco#items query. Items go into a copy-on-write list, and getItems iterates over a
 * snapshot copy. getChildElementXML writes the optional node attribute and then each item's XML in
 * insertion order. Item.toXML writes jid as given and every other attribute through
 * DiscoverInfo.appendAttribute, so any attribute left null is omitted.
 */
public class DiscoverItems extends IQ {

    private final List<Item> items = new CopyOnWriteArrayList<Item>();
    private String node;

    public void addItem(Item item) {
        items.add(item);
    }

    public Iterator<Item> getItems() {
        return Collections.unmodifiableList(new ArrayList<Item>(items)).iterator();
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"http://jabber.org/protocol/disco#items\"");
        if (getNode() != null) {
            buf.append(" node=\"").append(StringUtils.escapeForXML(getNode())).append("\"");
        }
        buf.append(">");
        for (Item item : items) {
            buf.append(item.toXML());
        }
        buf.append("</query>");
        return buf.toString();
    }

    public static class Item {
        public static final String UPDATE_ACTION = "update";
        public static final String REMOVE_ACTION = "remove";

        private final String entityID;
        private String name;
        private String node;
        private String action;
        private String roomType;
        private String avatar;
        private String members;
        private String moodText;
        private String moodImage;

        public Item(String entityID) {
            this.entityID = entityID;
        }

        public String getEntityID() {
            return entityID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNode() {
            return node;
        }

        public void setNode(String node) {
            this.node = node;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getRoomType() {
            return roomType;
        }

        public void setRoomType(String roomType) {
            this.roomType = roomType;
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
            buf.append("<item jid=\"").append(entityID).append("\"");
            DiscoverInfo.appendAttribute(buf, "name", name);
            DiscoverInfo.appendAttribute(buf, "node", node);
            DiscoverInfo.appendAttribute(buf, "action", action);
            DiscoverInfo.appendAttribute(buf, "room_type", roomType);
            DiscoverInfo.appendAttribute(buf, "avatar", avatar);
            DiscoverInfo.appendAttribute(buf, "members", members);
            DiscoverInfo.appendAttribute(buf, "mood_text", moodText);
            DiscoverInfo.appendAttribute(buf, "mood_image", moodImage);
            buf.append("/>");
            return buf.toString();
        }
    }
}
