/*
 * One pending invitation or membership request for a sup chat. It holds the room's jid, category,
 * name and logo, a type, the owner, and the user the entry concerns (the who fields). Owner and
 * who name details that the constructor does not take are set afterwards through setters.
 * COMPARATOR_LATEST orders entries by room name through Strings.compare. getDisplayString turns
 * the category into a label.
 */
package com.soldavia.chat.model.client.items;

import android.text.TextUtils;

import com.synolin.utilities.text.Strings;

import java.util.Comparator;

public class SupChatInviteRequestItem {
    /**
     * Compares only getName() through Strings.compare; no time or type field is used.
     */
    public static final Comparator<SupChatInviteRequestItem> COMPARATOR_LATEST = new Comparator<SupChatInviteRequestItem>() {
        @Override
        public int compare(final SupChatInviteRequestItem one, final SupChatInviteRequestItem other) {
            return Strings.compare(one.getName(),
                other.getName());
        }
    };

    private String room_jid;
    private String category;
    private String name;
    private String sup_logo;
    private String type;
    private String owner;
    private String who_jid;
    private String who_ava;
    private String who_username;

    /**
     * Not filled by the constructor. These stay null until their setters are called.
     */
    private String owner_ava;
    private String owner_username;
    private String owner_firstname;
    private String owner_lastname;
    private String who_lastname;
    private String who_firstname;

    public String getOwner_ava() {
        return owner_ava;
    }

    public void setOwner_ava(String owner_ava) {
        this.owner_ava = owner_ava;
    }

    public String getOwner_username() {
        return owner_username;
    }

    public void setOwner_username(String owner_username) {
        this.owner_username = owner_username;
    }

    public String getOwner_firstname() {
        return owner_firstname;
    }

    public void setOwner_firstname(String owner_firstname) {
        this.owner_firstname = owner_firstname;
    }

    public String getOwner_lastname() {
        return owner_lastname;
    }

    public void setOwner_lastname(String owner_lastname) {
        this.owner_lastname = owner_lastname;
    }

    public String getWho_lastname() {
        return who_lastname;
    }

    public void setWho_lastname(String who_lastname) {
        this.who_lastname = who_lastname;
    }

    public String getWho_firstname() {
        return who_firstname;
    }

    public void setWho_firstname(String who_firstname) {
        this.who_firstname = who_firstname;
    }

    public String getWhoAva() {
        return who_ava;
    }

    public String getWhoUsername() {
        return who_username;
    }

    /**
     * A format pattern: String.format(sup, Group) gives "supGroup".
     */
    private static final String sup                  = "sup%s";
    private static final String Group                = "Group";
    private static final String Event                = "Event";
    private static final String Broadcast            = "Broadcast";

    public static final String INVITE  = "invite";
    public static final String REQUEST = "request";

    /**
     * Takes the room data, type, owner and the user's jid, avatar and username only.
     */
    public SupChatInviteRequestItem(String room_jid, String category, String name, String sup_logo, String type, String owner, String who_jid, String who_ava, String who_username){
        this.room_jid = room_jid;
        this.category = category;
        this.name = name;
        this.sup_logo = sup_logo;
        this.type = type;
        this.owner = owner;

        this.who_jid = who_jid;
        this.who_ava = who_ava;
        this.who_username = who_username;
    }

    /**
     * A substring match on category, so a null or empty category makes all three checks false.
     */
    public boolean isSupGroup(){
        return !TextUtils.isEmpty(this.category) && this.category.contains(ChatRoom.Types.SUP_GROUP.toString());
    }

    public boolean isSupEvent(){
        return !TextUtils.isEmpty(this.category) && this.category.contains(ChatRoom.Types.SUP_EVENT.toString());
    }

    public boolean isSupList(){
        return !TextUtils.isEmpty(this.category) && this.category.contains(ChatRoom.Types.SUP_LIST.toString());
    }

    public String getJid(){
        return room_jid;
    }

    public String getCategory(){
        return category;
    }

    public String getName(){
        return name;
    }

    public String getSupLogo(){
        return sup_logo;
    }

    public String getOwner(){
        return owner;
    }

    public String getType(){
        return type;
    }

    public String getWhoJid(){
        return who_jid;
    }

    /**
     * A group gives "supGroup", an event "supEvent", a list "Broadcast", and anything else gives
     * the raw category, which may be null. When the category contains several type texts, the
     * first match in this order wins.
     */
    public String getDisplayString(){
        String result = "";

        if ( isSupGroup() ){
            result = String.format(sup, Group);
        } else if ( isSupEvent() ){
            result = String.format(sup, Event);
        } else if ( isSupList() ){
            result = Broadcast;
        } else {
            result = category;
        }

        return result;
    }

}
