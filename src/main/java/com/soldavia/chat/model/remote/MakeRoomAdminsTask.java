/*
 * Grants admin affiliation in one room to each given member, sending one MUC owner set IQ per
 * member. perform sends the packets without reading any reply, so no failure from the server is
 * reported back.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.client.items.ChatRoomMember;

import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.MUCOwner;

final class MakeRoomAdminsTask extends XMPPChatServerBase.ServerTask {

    final String roomJid;
    /**
     * This is a raw collection that perform casts to ChatRoomMember. An element of another type
     * throws ClassCastException during iteration, after the packets for earlier members have
     * already gone out.
     */
    final Collection members;

    MakeRoomAdminsTask(String requestId, Collection members, String roomJid) {
        super(requestId);
        this.members = members;
        this.roomJid = roomJid;
    }

    @Override
    public void perform(XMPPConnection connection) {
        for (ChatRoomMember member : (Collection<ChatRoomMember>) members) {
            MUCOwner mucOwner = new MUCOwner();
            mucOwner.setTo(roomJid);
            mucOwner.setType(IQ.Type.SET);
            MUCOwner.Item item = new MUCOwner.Item("admin");
            item.setJid(member.getFullJid());
            mucOwner.addItem(item);
            connection.sendPacket(mucOwner);
        }
    }
}
