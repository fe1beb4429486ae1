/*
 * Profile data for a user, extending User with four persisted columns (resource, avatar URI,
 * last-seen time, nickname) and a lazily built full JID. getFullJid builds its value from the
 * short JID and the resource through XMPPHelper.constructFullJid and keeps it, and both setters
 * that feed it clear that cached value. fill and copy first let User handle the short JID and
 * email, then fillInternal copies the four profile fields.
 */
package com.soldavia.chat.model.client.items;

import com.database.Column;
import com.soldavia.chat.model.util.XMPPHelper;

public class ProfileBase extends User {
    @Column
    private String resource;
    @Column
    private String avatarUri;
    @Column
    private long lastSeen;
    @Column
    private String nickname;

    /**
     * Not a column. Null means the full JID must be rebuilt on the next getFullJid call.
     */
    private transient String fullJidCache;

    ProfileBase() {
    }

    public String getFullJid() {
        if(fullJidCache == null) {
            fullJidCache = XMPPHelper.constructFullJid(getShortJid(), getResource());
        }

        return fullJidCache;
    }

    @Override
    public void setShortJid(String shortJid) {
        super.setShortJid(shortJid);

        // A changed short JID makes any cached full JID stale.
        fullJidCache = null;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;

        fullJidCache = null;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * Goes through the setters, so setResource also clears fullJidCache on the receiving object.
     */
    private void fillInternal(final ProfileBase other) {
        setResource(other.getResource());
        setAvatarUri(other.getAvatarUri());
        setNickname(other.getNickname());
        setLastSeen(other.getLastSeen());
    }

    public ProfileBase fill(final ProfileBase other) {
        super.fill(other);

        fillInternal(other);

        return this;
    }

    @Override
    public ProfileBase copy(final boolean full) {
        // The copy comes from User.copy; the profile fields are then copied onto it from this
        // object.
        final ProfileBase copied = (ProfileBase) super.copy(full);

        copied.fillInternal(this);

        return copied;
    }

    @Override
    public ProfileBase copy() {
        // User.copy() calls copy(false), which dispatches to the override above, so the profile
        // fields are copied too.
        return (ProfileBase) super.copy();
    }


    @Override
    public String toString() {
        // Nickname followed by the JID's username, so a missing nickname prints as "null".
        return getNickname() + " " + XMPPHelper.getUsernameFromJid(getShortJid(), false);
    }
}
