/*
 * A sup chat search result, stored in the supchat_items table with jid as the primary key. Every
 * attribute is a plain string. The type checks match the category text, as a substring, against
 * the Types enum values and ChatRoom.Types. The privacy code is turned into a display suffix.
 * Copies are made with Factory.createInstanceOf plus fill. getDistinctAttribute returns the same
 * jid that keys the table.
 */
package com.soldavia.chat.model.client.items;

import android.text.TextUtils;

import com.database.Column;
import com.database.Table;
import com.soldavia.chat.model.Copyable;
import com.soldavia.chat.model.Copyable.Factory;
import com.soldavia.chat.model.client.DataSource.Distinct;

@Table(primaryKeys = "jid", name = "supchat_items")
public class SearchSupChatItem implements Copyable, Distinct<String> {
    /**
     * toString gives the lowercase text that the isOpen, isLimited and isDemo methods look for
     * inside category.
     */
    public static enum Types {
        SUP_OPEN ("open"), SUP_LIMITED ("limited"), SUP_DEMO ("demo");

        private final String text;

        Types(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    @Column
    private String jid;

    @Column
    private String category;

    @Column
    private String name;

    @Column
    private String supLogo;

    @Column
    private String members;

    @Column
    private String rating;

    @Column
    private String shortDescription;

    @Column
    private String privacy;

    @Column
    private String relationship;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SearchSupChatItem() {
    }

    public SearchSupChatItem(String jid, String category, String name, String supLogo, String members, String rating, String shortDescription, String privacy, String relationship){
        this.jid = jid;
        this.category = category;
        this.name = name;
        this.supLogo = supLogo;
        this.members = members;
        this.rating = rating;
        this.shortDescription = shortDescription;
        this.privacy = privacy;
        this.relationship = relationship;
    }

    public String getPrivacy(){
        return privacy;
    }

    public String getRelationship(){
        return relationship;
    }

    public String getDisplayPrivacy(){
        // Maps the privacy code to a suffix: "all" gives " - open", "ipush" gives " - invitation
        // only" and "ipull" gives " - request membership". A null, empty or unknown code gives "".
        // These codes are the same strings as SupChat.SUP_CHAT_PRIVACY_OPTIONS.
        return TextUtils.isEmpty(privacy) ? "": (privacy.equals("all") ? " - open" : (privacy.equals("ipush") ? " - invitation only" : (privacy.equals("ipull") ? " - request membership" : "")));
    }

    @Override
    public String getDistinctAttribute() {
        return jid;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SearchSupChatItem copy(boolean full) {
        // full is ignored. The new instance gets every column copied through fill.
        return Factory.createInstanceOf(this).fill(this);
    }

    /**
     * Overwrites all nine fields from other and returns this so calls can be chained.
     */
    public SearchSupChatItem fill(final SearchSupChatItem other) {
        this.setJid(other.getJid());
        this.setCategory(other.getCategory());
        this.setName(other.getName());
        this.setSupLogo(other.getSupLogo());
        this.setMembers(other.getMembers());
        this.setRating(other.getRating());
        this.setShortDescription(other.getShortDescription());
        this.setPrivacy(other.getPrivacy());
        this.setRelationship(other.getRelationship());
        return this;
    }

    @Override
    public SearchSupChatItem copy() {
        return copy(false);
    }

    public boolean isOpen() {
        // A substring match, so a category such as "open demo" makes both isOpen and isDemo true.
        // A null or empty category makes all of these checks false.
        return !TextUtils.isEmpty(this.category) && this.category.contains(Types.SUP_OPEN.toString());
    }

    public boolean  isLimited() {
        return !TextUtils.isEmpty(this.category) && this.category.contains(Types.SUP_LIMITED.toString());
    }

    public boolean isDemo() {
        return !TextUtils.isEmpty(this.category) && this.category.contains(Types.SUP_DEMO.toString());
    }

    public boolean isSupGroup(){
        // These three checks use the room type text from ChatRoom.Types rather than this class's
        // own enum.
        return !TextUtils.isEmpty(this.category) && this.category.contains(ChatRoom.Types.SUP_GROUP.toString());
    }

    public boolean isSupEvent(){
        return !TextUtils.isEmpty(this.category) && this.category.contains(ChatRoom.Types.SUP_EVENT.toString());
    }

    public boolean isSupList(){
        return !TextUtils.isEmpty(this.category) && this.category.contains(ChatRoom.Types.SUP_LIST.toString());
    }

    public String getJid() {
        return jid;
    }

    public String getCategory() {
        return category;
    }

    public String getName(){
        return name;
    }

    public void setSupLogo(String supLogo) {
        this.supLogo = supLogo;
    }

    public void setRelationship(final String relationship) {
        this.relationship = relationship;
    }

    public void setPrivacy(final String privacy) {
        this.privacy = privacy;
    }

    public void setShortDescription(final String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setRating(final String rating) {
        this.rating = rating;
    }

    public void setMembers(final String members) {
        this.members = members;
    }

    public String getSupLogo() {
        return supLogo;
    }

    public String getMembers() {
        return members;
    }

    public String getRating() {
        return rating;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Gives 0 when the rating is null, empty or not a number. For example "4.5" gives 4.5f and
     * "n/a" gives 0.
     */
    public float getRateFloat() {
        float res = 0;

        if (!TextUtils.isEmpty(getRating())){
            try
            {
                res = Float.parseFloat(getRating());
            }catch (Exception ignored){}
        }

        return res;
    }
}
