/*
 * The base user model, with a persisted short JID and email. Equality and hash code depend on the
 * short JID alone. Copies are made through Factory.createInstanceOf followed by fill.
 */
package com.soldavia.chat.model.client.items;

import com.database.Column;
import com.soldavia.chat.model.Copyable;
import com.soldavia.chat.model.Copyable.Factory;

public class User implements Copyable {
    @Column
    private String shortJid;
    @Column
    private String email;

    public String getShortJid() {
        return shortJid;
    }

    public void setShortJid(String shortJid) {
        this.shortJid = shortJid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public User fill(final User other) {
        this.setShortJid(other.getShortJid());
        this.setEmail(other.getEmail());

        return this;
    }

    @Override
    public User copy(final boolean full) {
        // full is ignored, and only the short JID and email are copied here.
        return Factory.createInstanceOf(this).fill(this);
    }

    @Override
    public User copy() {
        // Dispatches dynamically, so a subclass that overrides copy(boolean) gets its own version.
        return copy(false);
    }

    protected boolean equals(final User other) {
        // Two users are equal when their short JIDs are equal; email plays no part.
        return other == null ? false : shortJid.equals(other.shortJid);
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a User falls back to Object.equals, which is reference identity.
        return (o instanceof User) ? this.equals((User) o) : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the short JID. A null short JID hashes to 0.
        return shortJid == null ? 0 : shortJid.hashCode();
    }
}
