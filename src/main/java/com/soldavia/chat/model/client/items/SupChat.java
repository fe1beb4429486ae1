/*
 * A sup chat room description that is turned into and read back from a Smack VCard, field by
 * field, under fixed string keys. The two-argument constructor prepares a new room, filling the
 * owner details from the cached profile and setting isCreatingNew. The no-argument constructor is
 * for loading, and convertFrom then fills it. convertTo writes the editable fields into a VCard.
 * convertFrom only reads a VCard whose JID contains "/suproom", and which extra fields it reads
 * depends on room_type.
 */
package com.soldavia.chat.model.client.items;

import android.text.TextUtils;

import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.Convertible;

import org.jivesoftware.smackx.packet.VCard;

public final class SupChat implements Convertible<VCard> {
    /**
     * This marker appears in a sup chat JID and is stripped to get roomJid. replaceAll treats it
     * as a regex, and it has no special characters, so it matches literally: "abc@x/suproom"
     * becomes "abc@x".
     */
    public static final String SUP_CHAT_RESOURCE = "/suproom";
    /**
     * Index 0 is the code isPublic tests for, index 1 isPrivateInvitationOnly and index 2
     * isPrivateCanRequestMembership.
     */
    public static final String[] SUP_CHAT_PRIVACY_OPTIONS = new String[]{"all", "ipush", "ipull"};
    /**
     * Sub type values for sup lists, taken from ChatRoom.Types.
     */
    public static final String[] SUP_LIST_SUPBTYPE = new String[]{ChatRoom.Types.SUP_LIST_FACILE.toString(), ChatRoom.Types.SUP_LIST_STRICT.toString()};

    private String JABBERID;

    private String room_type;
    private String owner;
    private String owner_avatar;
    private String user_name;
    private String first_name;
    private String last_name;
    private String members;
    private String NICKNAME;
    private String roomJid;

    private String sup_id;
    private String title;
    private String short_description;
    private String full_description;
    private String sup_logo;
    private String provided_by;
    private String provider_link;
    private String provider_jid;
    private String authorization_link;
    private String privacy;
    private String search_tags;

    private String date_from;
    private String date_to;
    private String venue;
    private String city;
    private String zip;
    private String address2;
    private String address1;
    private String state;
    private String country;

    private String rating;
    private String no_respond;

    /**
     * True only for objects built with the two-argument constructor. It decides whether convertTo
     * writes room_type.
     */
    private boolean isCreatingNew;

    /**
     * Fills the owner fields from the cached profile, so that profile must be available when a new
     * room is set up. jabberId must be non-null because of the replaceAll below.
     */
    public SupChat(String jabberId, String roomType) {
        JABBERID = jabberId;
        room_type = roomType;
        // A new room starts with the member count "0".
        members = "0";

        Profile profile = ProfileDataSource.getInstance().getCachedProfile();
        // The full JID, including the resource, not the short JID.
        owner = profile.getFullJid();
        owner_avatar = profile.getAvatarUri();
        user_name = profile.getUserName();
        first_name = profile.getGivenName();
        last_name = profile.getFamilyName();
        // The room JID is the jabberId with "/suproom" removed.
        roomJid = jabberId.replaceAll(SUP_CHAT_RESOURCE, "");

        isCreatingNew = true;
    }

    public SupChat() {
        // All fields stay null until convertFrom fills them.
        isCreatingNew = false;
    }

    public String getRoomType() {
        return room_type;
    }

    /**
     * Overwrites room_type, which the isSup checks also read. isSupList stays true only while the
     * new value still contains the list type text.
     */
    public void setSupListResponcePolicy(final String room_type) {
        this.room_type = room_type;
    }

    public String getMembers() {
        return members;
    }

    public String getNICKNAME() {

        return NICKNAME;
    }

    public String getJABBERID() {
        return JABBERID;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerAvatar() {
        return owner_avatar;
    }

    public String getUserName() {
        return user_name;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public String getSupId(){
        return sup_id;
    }

    public void setSupId(final String sup_id){
        this.sup_id = sup_id;
    }

    public String getTitle(){
        return title;
    }

    public void setTitle(final String title){
        this.title = title;
    }

    public String getShortDescription(){
        return short_description;
    }

    public void setShortDescription(final String short_description){
        this.short_description = short_description;
    }

    public String getFullDescription(){
        return full_description;
    }

    public void setFullDescription(final String full_description){
        this.full_description = full_description;
    }

    public String getSupLogo(){
        return sup_logo;
    }

    public void setSupLogo(final String sup_logo){
        this.sup_logo = sup_logo;
    }

    public String getProvidedBy(){
        return provided_by;
    }

    public void setProvidedBy(final String provided_by){
        this.provided_by = provided_by;
    }

    public String getProviderLink(){
        return provider_link;
    }

    public void setProviderLink(final String provider_link){
        this.provider_link = provider_link;
    }

    public String getProviderJid(){
        return provider_jid;
    }

    public void setProviderJid(final String provider_jid){
        this.provider_jid = provider_jid;
    }

    public String getAuthorizationLink(){
        return authorization_link;
    }

    public void setAuthorization_link(final String authorization_link){
        this.authorization_link = authorization_link;
    }

    public String getPrivacy(){
        return privacy;
    }

    public void setPrivacy(final String privacy){
        this.privacy = privacy;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isSupGroup(){
        // Substring tests on room_type, so a null or empty type makes all three checks false.
        return !TextUtils.isEmpty(this.room_type) && this.room_type.contains(ChatRoom.Types.SUP_GROUP.toString());
    }

    public boolean isSupEvent(){
        return !TextUtils.isEmpty(this.room_type) && this.room_type.contains(ChatRoom.Types.SUP_EVENT.toString());
    }

    public boolean isSupList(){
        return !TextUtils.isEmpty(this.room_type) && this.room_type.contains(ChatRoom.Types.SUP_LIST.toString());
    }

    public boolean isPublic(){
        // An exact match, unlike the substring checks on room_type above.
        return !TextUtils.isEmpty(privacy) && privacy.equals(SUP_CHAT_PRIVACY_OPTIONS[0]);
    }

    public boolean isPrivateInvitationOnly(){
        return !TextUtils.isEmpty(privacy) && privacy.equals(SUP_CHAT_PRIVACY_OPTIONS[1]);
    }

    public boolean isPrivateCanRequestMembership(){
        return !TextUtils.isEmpty(privacy) && privacy.equals(SUP_CHAT_PRIVACY_OPTIONS[2]);
    }

    @Override
    public boolean convertTo(final VCard subject) {
        // room_type is written only for a new room or a sup list. For any other existing room the
        // VCard's room_type field is left untouched.
        if (isCreatingNew || isSupList()) {
            subject.setField("room_type", this.room_type);
        }
        
        // These fields are written for every room type, whether or not they have been set. rating,
        // the owner fields and members are never written here.
        subject.setField("sup_id", getSupId());
        subject.setField("title", getTitle());
        subject.setField("short_description", getShortDescription());
        subject.setField("full_description", getFullDescription());
        subject.setField("sup_logo", getSupLogo());
        subject.setField("provided_by", getProvidedBy());
        subject.setField("provider_link", getProviderLink());
        subject.setField("provider_jid", getProviderJid());
        subject.setField("authorization_link", getAuthorizationLink());
        subject.setField("privacy", getPrivacy());
        subject.setField("search_tags", getSearchTags());
        subject.setField("no_respond", getNoRespond());

        // The event and address fields are written for every room type, even though convertFrom
        // only reads them back for events.
        subject.setField("date_from", getDateFrom());
        subject.setField("date_to", getDateTo());
        subject.setField("venue", getVenue());
        subject.setField("country", getCountry());
        subject.setField("state", getState());
        subject.setField("address1", getAddress1());
        subject.setField("address2", getAddress2());
        subject.setField("zip", getZip());
        subject.setField("city", getCity());

        return true;
    }

    @Override
    public SupChat convertFrom(final VCard subject) {
        // The double negation means the body runs only when the VCard's JID is non-empty and
        // contains "/suproom". Otherwise this object is returned unchanged.
        if (!(TextUtils.isEmpty(subject.getJabberId()) || !subject.getJabberId().contains(SUP_CHAT_RESOURCE))) {
            JABBERID = subject.getJabberId();
            NICKNAME = subject.getNickName();
            roomJid = subject.getJabberId().replaceAll(SUP_CHAT_RESOURCE, "");
            // The owner details, members and rating come straight from the VCard. They have no
            // setters in this class.
            owner = subject.getField("owner");
            owner_avatar = subject.getField("owner_avatar");
            user_name = subject.getField("user_name");
            first_name = subject.getField("first_name");
            last_name = subject.getField("last_name");
            members = subject.getField("members");
            // room_type must be read before the isSupEvent and isSupList checks below, which
            // depend on it.
            room_type = subject.getField("room_type");
            rating = subject.getField("rating");

            setSupId(subject.getField("sup_id"));
            setTitle(subject.getField("title"));
            setShortDescription(subject.getField("short_description"));
            setFullDescription(subject.getField("full_description"));
            setSupLogo(subject.getField("sup_logo"));
            setProvidedBy(subject.getField("provided_by"));
            setProviderLink(subject.getField("provider_link"));
            setProviderJid(subject.getField("provider_jid"));
            setAuthorization_link(subject.getField("authorization_link"));
            setPrivacy(subject.getField("privacy"));
            setSearchTags(subject.getField("search_tags"));

            // A type that contains both the event and list texts is treated as an event, because
            // of the else-if order.
            if (isSupEvent()) {
                setDateFrom(subject.getField("date_from"));
                setDateTo(subject.getField("date_to"));
                setVenue(subject.getField("venue"));
                setCountry(subject.getField("country"));
                setState(subject.getField("state"));
                setAddress1(subject.getField("address1"));
                setAddress2(subject.getField("address2"));
                setZip(subject.getField("zip"));
                setCity(subject.getField("city"));
            } else if (isSupList()) {
                // no_respond is read back only for sup lists, though convertTo writes it for every
                // type.
                setNoRespond(subject.getField("no_respond"));
                setSupListResponcePolicy(subject.getField("room_type"));
            }
        }

        return this;
    }

    public String getDateFrom() {
        return this.date_from;
    }

    public void setDateFrom(final String date_from) {
        this.date_from = date_from;
    }

    public String getDateTo() {
        return this.date_to;
    }

    public void setDateTo(final String date_to) {
        this.date_to = date_to;
    }

    public String getSearchTags() {
        return this.search_tags;
    }

    public void setSearchTags(final String search_tags) {
        this.search_tags = search_tags;
    }

    public String getVenue() {
        return this.venue;
    }

    public void setVenue(final String venue) {
        this.venue = venue;
    }

    public String getRating() {
        // Only ever filled from a VCard in convertFrom.
        return this.rating;
    }

    public String getNoRespond() {
        return no_respond;
    }

    public void setNoRespond(final String value) {
        no_respond = value;
    }
}
