/*
 * Stands in for Smack 3.2.1's org.jivesoftware.smack.packet.RosterPacket (it replaces the jar's
 * class of the same name: target/classes comes before the jar on the class path). Written for this
 * app: in the modified Smack it was made for, a roster item kept the attributes the server adds to
 * it (the contact's profile: user_name, first_name, last_name, avatar, phone, last_seen) as its
 * extended fields, which RosterEntry.getItem() hands out. The rest keeps 3.2.1's members.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RosterPacket extends IQ {

    /**
     * The extended fields last received for each contact, by JID (the app has one connection).
     */
    private static final Map<String, Map<String, String>> RECEIVED_FIELDS = new HashMap<String, Map<String, String>>();

    private final List<Item> rosterItems = new ArrayList<Item>();

    public void addRosterItem(Item item) {
        synchronized (rosterItems) {
            rosterItems.add(item);
        }
    }

    public int getRosterItemCount() {
        synchronized (rosterItems) {
            return rosterItems.size();
        }
    }

    public Collection<Item> getRosterItems() {
        synchronized (rosterItems) {
            return Collections.unmodifiableList(new ArrayList<Item>(rosterItems));
        }
    }

    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"jabber:iq:roster\">");
        synchronized (rosterItems) {
            for (Item entry : rosterItems) {
                buf.append(entry.toXML());
            }
        }
        buf.append("</query>");
        return buf.toString();
    }

    /**
     * Keeps a received item's extended fields for the contact's roster entry.
     */
    public static void receivedFields(Item item) {
        synchronized (RECEIVED_FIELDS) {
            RECEIVED_FIELDS.put(item.getUser(), new HashMap<String, String>(item.getExtendendFields()));
        }
    }

    /**
     * @return the extended fields last received for the contact, empty when none were
     */
    public static Map<String, String> receivedFields(String user) {
        synchronized (RECEIVED_FIELDS) {
            Map<String, String> fields = RECEIVED_FIELDS.get(user);
            return fields == null ? new HashMap<String, String>() : new HashMap<String, String>(fields);
        }
    }

    public static class Item {

        private final String user;
        private String name;
        private ItemType itemType;
        private ItemStatus itemStatus;
        private final Set<String> groupNames = new CopyOnWriteArraySet<String>();
        private final Map<String, String> extendedFields = new HashMap<String, String>();

        public Item(String user, String name) {
            this.user = user.toLowerCase();
            this.name = name;
        }

        public String getUser() {
            return user;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ItemType getItemType() {
            return itemType;
        }

        public void setItemType(ItemType itemType) {
            this.itemType = itemType;
        }

        public ItemStatus getItemStatus() {
            return itemStatus;
        }

        public void setItemStatus(ItemStatus itemStatus) {
            this.itemStatus = itemStatus;
        }

        public Set<String> getGroupNames() {
            return Collections.unmodifiableSet(groupNames);
        }

        public void addGroupName(String groupName) {
            groupNames.add(groupName);
        }

        public void removeGroupName(String groupName) {
            groupNames.remove(groupName);
        }

        /**
         * The attributes the server added to the item besides jid, name, subscription and ask.
         */
        public Map<String, String> getExtendendFields() {
            return extendedFields;
        }

        public void setExtendedField(String name, String value) {
            extendedFields.put(name, value);
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<item jid=\"").append(StringUtils.escapeForXML(user)).append("\"");
            if (name != null) {
                buf.append(" name=\"").append(StringUtils.escapeForXML(name)).append("\"");
            }
            if (itemType != null) {
                buf.append(" subscription=\"").append(itemType).append("\"");
            }
            if (itemStatus != null) {
                buf.append(" ask=\"").append(itemStatus).append("\"");
            }
            buf.append(">");
            for (String groupName : groupNames) {
                buf.append("<group>").append(StringUtils.escapeForXML(groupName)).append("</group>");
            }
            buf.append("</item>");
            return buf.toString();
        }
    }

    public static class ItemStatus {

        public static final ItemStatus SUBSCRIPTION_PENDING = new ItemStatus("subscribe");
        public static final ItemStatus UNSUBSCRIPTION_PENDING = new ItemStatus("unsubscribe");

        private final String value;

        public static ItemStatus fromString(String value) {
            if (value == null) {
                return null;
            }
            value = value.toLowerCase();
            if ("unsubscribe".equals(value)) {
                return UNSUBSCRIPTION_PENDING;
            } else if ("subscribe".equals(value)) {
                return SUBSCRIPTION_PENDING;
            }
            return null;
        }

        private ItemStatus(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    public enum ItemType {
        none, to, from, both, remove
    }
}
