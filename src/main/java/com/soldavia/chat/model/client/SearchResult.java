/*
 * Holds one search hit: a JID plus field-value pairs kept sorted by field name. getDisplayName
 * builds a label from the first and last name fields, falling back to a name derived from the JID,
 * and COMPARATOR orders results by that label. Equality and hashing use the JID alone, so repeated
 * hits for one user collapse in sets.
 */
package com.soldavia.chat.model.client;

import android.text.TextUtils;

import com.soldavia.chat.constants.XMPPConstants;
import com.soldavia.chat.model.util.XMPPHelper;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class SearchResult {

    public static Comparator<SearchResult> COMPARATOR = new Comparator<SearchResult>() {
        @Override
        public int compare(SearchResult s1, SearchResult s2) {
            // If s1's display name is null, s1 sorts first; otherwise a null on s2 sorts s1 after
            // it. Otherwise names compare upper-cased, so "ann" equals "Ann".
            return s1.getDisplayName() == null ? -1 : s2.getDisplayName() == null ? 1 : s1.getDisplayName()
                    .toUpperCase().compareTo(s2.getDisplayName().toUpperCase());
        }
    };

    private final String jid;
    /**
     * The TreeMap keeps field names in natural order, so getFields and toString list them
     * alphabetically.
     */
    private final Map<String, String> fields = new TreeMap<String, String>();
    /**
     * Not set by the constructor; it is false until setIsfriend is called.
     */
    private boolean isfriend;

    public SearchResult(String jid, Entry[] entries) {
        this.jid = jid;
        if (entries != null)
            for (Entry e : entries) {
                if (e != null) {
                    // A later entry with the same field overwrites an earlier one.
                    fields.put(e.getKey(), e.getValue());
                }
            }
    }

    public String getJid() {
        return jid;
    }

    public Collection<String> getFields() {
        // A live view of the map's keys, not a copy.
        return fields.keySet();
    }

    public String getVariable(String field) {
        return fields.get(field);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{ JID: ").append(jid);
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.append(", ").append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return builder.append(" }").toString();
    }

    public boolean isfriend() {
        return isfriend;
    }

    public void setIsfriend(boolean isfriend) {
        this.isfriend = isfriend;
    }

    public String getDisplayName() {
        String name = getVariable(XMPPConstants.User.FIRST);
        String lastName = getVariable(XMPPConstants.User.LAST);
        // For example, first "Ann" with an empty last name gives "Ann", and both set gives "Ann
        // Lee". If both are empty, the name comes from XMPPHelper applied to the JID.
        return TextUtils.isEmpty(name) && TextUtils.isEmpty(lastName) ? XMPPHelper.getUsernameFromJid(getJid())
                : TextUtils.isEmpty(lastName) ? name
                : TextUtils.isEmpty(name) ? lastName
                : name + " " + lastName;
    }

    public static Entry createEntry(String field, String value) {

        // Null for a null or empty field or value. The constructor skips nulls, so such pairs are
        // never stored.
        return TextUtils.isEmpty(field) || TextUtils.isEmpty(value) ? null : new Entry(field, value);
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals is null-safe, so two results with null JIDs are equal.
        return this == o || o != null && getClass() == o.getClass()
                && TextUtils.equals(((SearchResult) o).getJid(), getJid());
    }

    @Override
    public int hashCode() {
        return jid == null ? 0 : jid.hashCode();
    }


    public static class Entry implements Map.Entry<String, String> {

        private final String field;
        private final String variable;

        public Entry(String field, String variable) {
            this.field = field;
            this.variable = variable;
        }

        @Override
        public String getKey() {
            return field;
        }

        @Override
        public String getValue() {
            return variable;
        }

        @Override
        public String setValue(String object) {
            // Entries cannot be changed after construction.
            throw new UnsupportedOperationException();
        }
    }


}
