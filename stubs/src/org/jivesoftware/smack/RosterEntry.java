/*
 * Stands in for Smack 3.2.1's org.jivesoftware.smack.RosterEntry (it replaces the jar's class of the
 * same name: target/classes comes before the jar on the class path). Written for this app: the
 * modified Smack it was made for gave an entry getItem(), its roster item with the extended fields
 * the server sent (RosterPacket). The rest keeps 3.2.1's members, which the jar's Roster calls.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * getItem builds a new item on each call from the entry's current name, type, status and groups.
 * It then adds a copy of the fields RosterPacket last stored for this user, so changing the
 * returned item or its map alters neither the entry nor what later calls return. A user with no
 * stored fields gets an empty map.
 */
public class RosterEntry {

    private final String user;
    private String name;
    private RosterPacket.ItemType type;
    private RosterPacket.ItemStatus status;
    private final Roster roster;
    private final Connection connection;

    RosterEntry(String user, String name, RosterPacket.ItemType type, RosterPacket.ItemStatus status,
                Roster roster, Connection connection) {
        this.user = user;
        this.name = name;
        this.type = type;
        this.status = status;
        this.roster = roster;
        this.connection = connection;
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name != null && name.equals(this.name)) {
            return;
        }
        this.name = name;
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        packet.addRosterItem(toRosterItem(this));
        connection.sendPacket(packet);
    }

    void updateState(String name, RosterPacket.ItemType type, RosterPacket.ItemStatus status) {
        this.name = name;
        this.type = type;
        this.status = status;
    }

    public Collection<RosterGroup> getGroups() {
        List<RosterGroup> results = new ArrayList<RosterGroup>();
        for (RosterGroup group : roster.getGroups()) {
            if (group.contains(this)) {
                results.add(group);
            }
        }
        return Collections.unmodifiableCollection(results);
    }

    public RosterPacket.ItemType getType() {
        return type;
    }

    public RosterPacket.ItemStatus getStatus() {
        return status;
    }

    /**
     * @return this entry as a roster item, with the extended fields last received for it
     */
    public RosterPacket.Item getItem() {
        RosterPacket.Item item = toRosterItem(this);
        item.getExtendendFields().putAll(RosterPacket.receivedFields(user));
        return item;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        if (name != null) {
            buf.append(name).append(": ");
        }
        buf.append(user);
        Collection<RosterGroup> groups = getGroups();
        if (!groups.isEmpty()) {
            buf.append(" [");
            boolean first = true;
            for (RosterGroup group : groups) {
                if (!first) {
                    buf.append(", ");
                }
                buf.append(group.getName());
                first = false;
            }
            buf.append("]");
        }
        return buf.toString();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        return object instanceof RosterEntry && user.equals(((RosterEntry) object).getUser());
    }

    public int hashCode() {
        return user.hashCode();
    }

    public boolean equalsDeep(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        RosterEntry other = (RosterEntry) object;
        return eq(name, other.name) && eq(status, other.status) && eq(type, other.type) && eq(user, other.user);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    static RosterPacket.Item toRosterItem(RosterEntry entry) {
        RosterPacket.Item item = new RosterPacket.Item(entry.getUser(), entry.getName());
        item.setItemType(entry.getType());
        item.setItemStatus(entry.getStatus());
        for (RosterGroup group : entry.getGroups()) {
            item.addGroupName(group.getName());
        }
        return item;
    }
}
