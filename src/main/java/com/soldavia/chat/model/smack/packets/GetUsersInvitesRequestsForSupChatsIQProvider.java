/*
 * Builds the invite list from a list_invites reply. The attributes on each item start tag become a
 * SupChatInviteRequestItem, which is added to the result at that item's end tag. The closing query
 * tag ends parsing and returns all items in document order. Attributes an item lacks come back as
 * null fields.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.model.client.items.SupChatInviteRequestItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetUsersInvitesRequestsForSupChatsIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {


        Collection<SupChatInviteRequestItem> supChatInviteRequestItems = new ArrayList<>();
        SupChatInviteRequestItem supChatInviteRequestItem = null;
        // supChatInviteRequestItem is the item currently open; it is added only at the matching
        // end tag, which XML nesting places after its start tag.
        while (true) {
            int eventType = parser.next();
            String name = parser.getName();

            // name is dereferenced only after the event type check, because getName returns null
            // on text events.
            if (eventType == XmlPullParser.END_TAG && name.equals("item")) {
                supChatInviteRequestItems.add(supChatInviteRequestItem);
            } else if (eventType == XmlPullParser.START_TAG) {
                if (name.equals("item")) {
                    String room_jid = parser.getAttributeValue("", "room_jid");
                    String category = parser.getAttributeValue("", "category");
                    String chatName = parser.getAttributeValue("", "name");
                    String supService_logo_URL = parser.getAttributeValue("", "sup_logo");

                    String type = parser.getAttributeValue("", "type");
                    String owner = parser.getAttributeValue("", "owner");

                    String who_jid = parser.getAttributeValue("", "who_jid");
                    String who_ava = parser.getAttributeValue("", "who_ava");
                    String who_username = parser.getAttributeValue("", "who_username");

                    String owner_ava = parser.getAttributeValue("", "owner_ava");
                    String owner_username = parser.getAttributeValue("", "owner_username");
                    String owner_firstName = parser.getAttributeValue("", "owner_firstname");
                    String owner_lastName = parser.getAttributeValue("", "owner_lastname");

                    String who_firstName = parser.getAttributeValue("", "who_firstname");
                    String who_lastName = parser.getAttributeValue("", "who_lastname");

                    // Nine attributes go through the constructor in this fixed order; the owner's
                    // avatar, username and names, and the inviter's first and last names, are set
                    // afterwards.
                    supChatInviteRequestItem = new SupChatInviteRequestItem(room_jid, category, chatName, supService_logo_URL, type, owner, who_jid, who_ava, who_username);
                    supChatInviteRequestItem.setOwner_ava(owner_ava);
                    supChatInviteRequestItem.setOwner_firstname(owner_firstName);
                    supChatInviteRequestItem.setOwner_lastname(owner_lastName);
                    supChatInviteRequestItem.setOwner_username(owner_username);
                    supChatInviteRequestItem.setWho_firstname(who_firstName);
                    supChatInviteRequestItem.setWho_lastname(who_lastName);
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && name.equals("query")) {
                GetUsersInvitesRequestsForSupChatsIQ GetUsersInvitesRequestsForSupChats = new GetUsersInvitesRequestsForSupChatsIQ(supChatInviteRequestItems);
                return GetUsersInvitesRequestsForSupChats;
            }
        }
    }
}
