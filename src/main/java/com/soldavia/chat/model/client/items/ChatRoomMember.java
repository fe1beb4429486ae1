/*
 * Stores one member of one room as a row keyed by short JID, resource and room JID, adding
 * affiliation, role and mood data to the profile fields inherited from ProfileBase. Members are
 * built from a room JID and a full JID, read from a MUC user item through checkoutFrom, or taken
 * from a contact through convertFrom. addToMUCUser writes a member back into an outgoing MUCUser
 * packet. fill and copy handle the base class first, then copy this class's own fields.
 */
package com.soldavia.chat.model.client.items;

import com.database.Column;
import com.database.Table;
import com.soldavia.chat.model.Convertible;
import com.soldavia.chat.model.Originating;
import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smackx.packet.MUCUser;

@Table(name = "chat_room_members", primaryKeys = {"shortJid", "resource", "roomJid"})
public class ChatRoomMember extends ProfileBase
        implements Convertible<Contact>, Originating<MUCUser.Item>,
        DataSource.Distinct<String> {

    @Column
    private String affiliation;

    @Column
    private String role;

    @Column
    private String roomJid;

    @Column
    private String moodImage;

    @Column
    private String moodText;

    public String getAffiliation() {
        return affiliation;
    }
    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getRole() {
        return role;
    }
    public void setRole(String role) {
        this.role = role;
    }

    public String getRoomJid() {
        return roomJid;
    }
    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getMoodImage() {
        return moodImage;
    }
    public void setMoodImage(String moodImage) {
        this.moodImage = moodImage;
    }

    public String getMoodText() {
        return moodText;
    }
    public void setMoodText(String moodText) {
        this.moodText = moodText;
    }

    private void fillInternal(ChatRoomMember that) {
        this.setAffiliation(that.getAffiliation());
        this.setRole(that.getRole());
        this.setRoomJid(that.getRoomJid());
        this.setMoodText(that.getMoodText());
        this.setMoodImage(that.getMoodImage());
    }

    public ChatRoomMember fill(ChatRoomMember that) {
        super.fill(that);
        fillInternal(that);

        return this;
    }

    @Override
    public ChatRoomMember copy(boolean fullCopy) {
        ChatRoomMember roomMember = (ChatRoomMember) super.copy(fullCopy);
        roomMember.fillInternal(this);

        return roomMember;
    }

    @Override
    public ChatRoomMember copy() {
        return (ChatRoomMember) super.copy();
    }

    @Override
    public boolean checkoutFrom(MUCUser.Item item) {
        String[] jid = XMPPHelper.parseFullJid(item.getJid());
        // A bare JID yields one part, and the resource is then left unchanged rather than cleared.
        if (jid.length > 1) {
            setResource(jid[1]);
        }
        setShortJid(jid[0]);

        setAffiliation(item.getAffiliation());
        setRole(item.getRole());

        setNickname(item.getNick());
        setAvatarUri(item.getPhoto());
        setMoodImage(item.getMoodImage());
        setMoodText(item.getMoodText());
        return true;
    }

    public void addToMUCUser(MUCUser mucUser) {
        // The item always carries admin and participant, not this member's stored affiliation and
        // role; the member's full JID, nickname, photo and mood go with it.
        MUCUser.Item item = new MUCUser.Item("admin", "participant");
        item.setMoodText(getMoodText());
        item.setMoodImage(getMoodImage());
        item.setJid(getFullJid());
        item.setNick(getNickname());
        item.setPhoto(getAvatarUri());
        mucUser.setItem(item);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public String getDistinctAttribute() {
        // Full JID only, without the room JID, so the same user in two rooms yields the same
        // attribute.
        return getFullJid();
    }

    @Override
    public boolean convertTo(Contact contact) {
        // Leaves the contact untouched and reports that no conversion happened.
        return false;
    }

    @Override
    public ChatRoomMember convertFrom(Contact contact) {
        // Copies only short JID, resource and avatar; nickname, role, affiliation and room stay as
        // they were.
        setShortJid(contact.getShortJid());
        setResource(contact.getResource());
        setAvatarUri(contact.getAvatarUri());
        return this;
    }

    // Splits the full JID the same way as checkoutFrom; without a resource part, the resource
    // stays unset.
    public ChatRoomMember(String roomJid, String fullJid) {
        String[] jid = XMPPHelper.parseFullJid(fullJid);
        if (jid.length > 1) {
            setResource(jid[1]);
        }
        setShortJid(jid[0]);
        setRoomJid(roomJid);
    }

    public ChatRoomMember() { }

}
