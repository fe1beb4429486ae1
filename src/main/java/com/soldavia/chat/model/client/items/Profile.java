/*
 * Holds the profile columns on top of ProfileBase's JID, nickname, e-mail and avatar, and moves
 * them between a vCard (convertFrom, convertTo), another Profile (fill, copy) and JSON (fromJSON,
 * toJSON). convertFrom replaces every column with whatever the vCard gives, while convertTo writes
 * only non-null values. Display names are derived by fallback: full name, then nickname, then
 * account name. Mood status strings join an image and a text with a separator that parseGlobalMood
 * splits again. Adding a column means adding it to convertFrom, convertTo and fillInternal.
 */
package com.soldavia.chat.model.client.items;

import android.text.TextUtils;

import com.database.Column;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.soldavia.chat.constants.XMPPConstants;
import com.soldavia.chat.model.Convertible;
import com.soldavia.chat.model.client.DataSource;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smackx.packet.VCard;

/**
 * A user's profile as the vCard carries it: the JID in JABBERID, the nickname in NICKNAME and
 * every other value in the field named by XMPPConstants.User (or XMPPConstants.SupFriend for a
 * sup friend's description). Contact adds the roster data; the current user's profile is kept as
 * JSON by ProfileDataSource.
 */
public class Profile extends ProfileBase implements DataSource.Distinct<String>, Convertible<VCard> {
    /**
     * Separates a mood's group-qualified image from its text in the default mood status, as in
     * the employer, membership and attendance values.
     */
    private static final String MOOD_SEPARATOR = "-spliter-";

    @Column
    private String givenName;
    @Column
    private String familyName;
    @Column
    private String phone;
    @Column
    private String country;
    @Column
    private String state;
    @Column
    private String city;
    @Column
    private String zipCode;
    @Column
    private String birthday;
    @Column
    private String birthdayFormat;
    @Column
    private String birthdayReminder;
    @Column
    private String employer;
    @Column
    private String jobTitle;
    @Column
    private String interests;
    @Column
    private String attendance;
    @Column
    private String membership;
    @Column
    private String facebook;
    @Column
    private String twitter;
    @Column
    private String linkedIn;
    @Column
    private String googlePlus;
    /**
     * Holds the image, separator and text form that parseDefaultMood reads.
     */
    @Column
    private String defaultMoodStatus;
    @Column
    private String newFriendsAcceptancePolicy;
    @Column
    private String emailShareOption;
    @Column
    private String facebookShareOption;
    @Column
    private String twitterShareOption;
    @Column
    private String linkedInShareOption;
    @Column
    private String googlePlusShareOption;
    @Column
    private String employerShareOption;
    @Column
    private String jobTitleShareOption;
    @Column
    private String attendanceShareOption;
    @Column
    private String membershipShareOption;
    @Column
    private String interestsShareOption;
    /**
     * The sup friend columns have getters only; they change through convertFrom, fill, copy or
     * JSON.
     */
    @Column
    private String supFriendName;
    @Column
    private String description;
    @Column
    private String providedBy;
    @Column
    private String providedByAVA;
    @Column
    private String supFriendAverageRating;
    @Column
    private String authorizationRequired;
    @Column
    private String hoToAuthorize;
    @Column
    private String permittedCommands;
    @Column
    private String price;

    public Profile() {
    }

    /**
     * Bare JIDs of sup friends (support services) name the "supservice" host part, as the rooms
     * with them do.
     */
    public boolean isSupport() {
        // Matches "supservice" anywhere in the short JID, not just the host; a profile without a
        // JID is not support.
        return getShortJid() != null && getShortJid().contains("supservice");
    }

    /**
     * The account name: the JID without the server host, or the whole short JID for another host.
     */
    public String getUserName() {
        // Null when the profile has no JID yet.
        return getShortJid() == null ? null : XMPPHelper.getUsernameFromJid(getShortJid(), false);
    }

    /**
     * Given and family name joined by a space; "" when neither is set.
     */
    public String getFullName() {
        // Example: "Ann" and null give "Ann"; "" and "Lee" give "Lee"; "Ann" and "Lee" give "Ann
        // Lee". The space goes in only when both are set.
        final StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(givenName)) {
            sb.append(givenName);
        }
        if (!TextUtils.isEmpty(familyName)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(familyName);
        }
        return sb.toString();
    }

    /**
     * The nickname, or the account name when there is none.
     */
    public String getProfileName() {
        // An empty nickname counts as none, and the fallback may itself be null when there is no
        // JID.
        return TextUtils.isEmpty(getNickname()) ? getUserName() : getNickname();
    }

    /**
     * The full name, or the profile name when there is none.
     */
    public String getDisplayName() {
        // Example: no names, nickname "" and short JID "bob@host" fall through to the account name
        // from getUserName.
        final String fullName = getFullName();
        return TextUtils.isEmpty(fullName) ? getProfileName() : fullName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthdayFormat() {
        return birthdayFormat;
    }

    public void setBirthdayFormat(String birthdayFormat) {
        this.birthdayFormat = birthdayFormat;
    }

    public String getBirthdayReminder() {
        return birthdayReminder;
    }

    public void setBirthdayReminder(String birthdayReminder) {
        this.birthdayReminder = birthdayReminder;
    }

    public String getEmployer() {
        return employer;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public String getMembership() {
        return membership;
    }

    public void setMembership(String membership) {
        this.membership = membership;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    public String getGooglePlus() {
        return googlePlus;
    }

    public void setGooglePlus(String googlePlus) {
        this.googlePlus = googlePlus;
    }

    public String getDefaultMoodStatus() {
        return defaultMoodStatus;
    }

    public void setDefaultMoodStatus(String defaultMoodStatus) {
        this.defaultMoodStatus = defaultMoodStatus;
    }

    public String getNewFriendsAcceptancePolicy() {
        return newFriendsAcceptancePolicy;
    }

    public void setNewFriendsAcceptancePolicy(String newFriendsAcceptancePolicy) {
        this.newFriendsAcceptancePolicy = newFriendsAcceptancePolicy;
    }

    public String getEmailShareOption() {
        return emailShareOption;
    }

    public void setEmailShareOption(String emailShareOption) {
        this.emailShareOption = emailShareOption;
    }

    public String getFacebookShareOption() {
        return facebookShareOption;
    }

    public void setFacebookShareOption(String facebookShareOption) {
        this.facebookShareOption = facebookShareOption;
    }

    public String getTwitterShareOption() {
        return twitterShareOption;
    }

    public void setTwitterShareOption(String twitterShareOption) {
        this.twitterShareOption = twitterShareOption;
    }

    public String getLinkedInShareOption() {
        return linkedInShareOption;
    }

    public void setLinkedInShareOption(String linkedInShareOption) {
        this.linkedInShareOption = linkedInShareOption;
    }

    public String getGooglePlusShareOption() {
        return googlePlusShareOption;
    }

    public void setGooglePlusShareOption(String googlePlusShareOption) {
        this.googlePlusShareOption = googlePlusShareOption;
    }

    public String getEmployerShareOption() {
        return employerShareOption;
    }

    public void setEmployerShareOption(String employerShareOption) {
        this.employerShareOption = employerShareOption;
    }

    public String getJobTitleShareOption() {
        return jobTitleShareOption;
    }

    public void setJobTitleShareOption(String jobTitleShareOption) {
        this.jobTitleShareOption = jobTitleShareOption;
    }

    public String getAttendanceShareOption() {
        return attendanceShareOption;
    }

    public void setAttendanceShareOption(String attendanceShareOption) {
        this.attendanceShareOption = attendanceShareOption;
    }

    public String getMembershipShareOption() {
        return membershipShareOption;
    }

    public void setMembershipShareOption(String membershipShareOption) {
        this.membershipShareOption = membershipShareOption;
    }

    public String getInterestsShareOption() {
        return interestsShareOption;
    }

    public void setInterestsShareOption(String interestsShareOption) {
        this.interestsShareOption = interestsShareOption;
    }

    public String getSupFriendName() {
        return supFriendName;
    }

    public String getDescription() {
        return description;
    }

    public String getProvidedBy() {
        return providedBy;
    }

    public String getProvidedByAVA() {
        return providedByAVA;
    }

    public String getSupFriendAverageRating() {
        return supFriendAverageRating;
    }

    public String getAuthorizationRequired() {
        return authorizationRequired;
    }

    public String getHoToAuthorize() {
        return hoToAuthorize;
    }

    public String getPermittedCommands() {
        return permittedCommands;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String getDistinctAttribute() {
        // Uses the full JID, resource included, so two profiles of one account with different
        // resources are distinct.
        return getFullJid();
    }

    /**
     * Reads the JID (short JID and resource), nickname, e-mail, avatar and every profile field.
     * Without a JABBERID the JID is the one the vCard was loaded for: VCard.load(connection) sets
     * the sender to the connection's full JID, load(connection, user) the recipient to user.
     */
    @Override
    public Profile convertFrom(VCard src) {
        // The JABBERID field, written by convertTo, takes priority over the packet addresses.
        String fullJid = src.getJabberId();
        if (TextUtils.isEmpty(fullJid)) {
            // Sender before recipient, following the two load cases above.
            fullJid = src.getFrom() != null ? src.getFrom() : src.getTo();
        }
        // With no JID found at all, the short JID and resource already set are kept.
        if (!TextUtils.isEmpty(fullJid)) {
            // Element 0 becomes the short JID and element 1, when present, the resource; otherwise
            // the resource is "".
            final String[] jid = XMPPHelper.parseFullJid(fullJid);
            setShortJid(jid[0]);
            setResource(jid.length > 1 ? jid[1] : "");
        }
        // An empty NICKNAME falls back to the USERNAME field; convertTo writes the nickname into
        // both.
        setNickname(TextUtils.isEmpty(src.getNickName()) ? src.getField(XMPPConstants.User.USERNAME) : src.getNickName());
        setEmail(src.getField(XMPPConstants.User.EMAIL));
        setAvatarUri(src.getField(XMPPConstants.User.AVATAR));

        // Each column is replaced by what the vCard gives, so a field the vCard lacks does not
        // keep the profile's earlier value.
        givenName = src.getField(XMPPConstants.User.FIRST);
        familyName = src.getField(XMPPConstants.User.LAST);
        phone = src.getField(XMPPConstants.User.PHONE);
        country = src.getField(XMPPConstants.User.COUNTRY);
        state = src.getField(XMPPConstants.User.STATE);
        city = src.getField(XMPPConstants.User.CITY);
        zipCode = src.getField(XMPPConstants.User.ZIP_CODE);
        birthday = src.getField(XMPPConstants.User.BIRTHDAY);
        birthdayFormat = src.getField(XMPPConstants.User.BIRTHDAY_FORMAT);
        birthdayReminder = src.getField(XMPPConstants.User.BIRTHDAY_REMINDER);
        employer = src.getField(XMPPConstants.User.EMPLOYER);
        jobTitle = src.getField(XMPPConstants.User.JOB_TITLE);
        interests = src.getField(XMPPConstants.User.INTERESTS);
        attendance = src.getField(XMPPConstants.User.ANTTENDANCE);
        membership = src.getField(XMPPConstants.User.MEMBERSHIP);
        facebook = src.getField(XMPPConstants.User.FACEBOOK);
        twitter = src.getField(XMPPConstants.User.TWITTER);
        linkedIn = src.getField(XMPPConstants.User.LINKEDIN);
        googlePlus = src.getField(XMPPConstants.User.GOOGLEPLUS);
        defaultMoodStatus = src.getField(XMPPConstants.User.DEFAULT_MOOD_STATUS);
        newFriendsAcceptancePolicy = src.getField(XMPPConstants.User.NEW_FRIENDS_ACCEPTANCE_POLICY);
        emailShareOption = src.getField(XMPPConstants.User.EMAIL_SHARE_OPTION);
        facebookShareOption = src.getField(XMPPConstants.User.FACEBOOK_SHARE_OPTION);
        twitterShareOption = src.getField(XMPPConstants.User.TWITER_SHARE_OPTION);
        linkedInShareOption = src.getField(XMPPConstants.User.LINKEDIN_SHARE_OPTION);
        googlePlusShareOption = src.getField(XMPPConstants.User.GOOGLE_PLUS_HARE_OPTION);
        employerShareOption = src.getField(XMPPConstants.User.EMPLOYER_SHARE_OPTION);
        jobTitleShareOption = src.getField(XMPPConstants.User.JOB_TITLE_SHARE_OPTION);
        attendanceShareOption = src.getField(XMPPConstants.User.ANTTENDANCE_SHARE_OPTION);
        membershipShareOption = src.getField(XMPPConstants.User.MEMBERSHIP_SHARE_OPTION);
        interestsShareOption = src.getField(XMPPConstants.User.INTERESTS_SHARE_OPTION);
        // The sup friend values come from their own field names.
        supFriendName = src.getField(XMPPConstants.SupFriend.SUPFRIEND_NAME);
        description = src.getField(XMPPConstants.SupFriend.DESCRIPTION);
        providedBy = src.getField(XMPPConstants.SupFriend.PROVIDED_BY);
        providedByAVA = src.getField(XMPPConstants.SupFriend.PROVIDED_BY_AVA);
        supFriendAverageRating = src.getField(XMPPConstants.SupFriend.AVRAGE_RATING);
        authorizationRequired = src.getField(XMPPConstants.SupFriend.AUTHORIZATION_REQUIRED);
        hoToAuthorize = src.getField(XMPPConstants.SupFriend.HOW_TO_AUTHORIZE);
        permittedCommands = src.getField(XMPPConstants.SupFriend.PERMITTED_COMMANDS);
        price = src.getField(XMPPConstants.SupFriend.PRICE);

        // Fills the receiver itself and returns it for chaining.
        return this;
    }

    /**
     * Writes what convertFrom reads; unset values are left out.
     */
    @Override
    public boolean convertTo(VCard dest) {
        // The full JID, resource included, which convertFrom splits back into short JID and
        // resource.
        dest.setJabberId(getFullJid());
        if (getNickname() != null) {
            dest.setNickName(getNickname());
            dest.setField(XMPPConstants.User.USERNAME, getNickname());
        }
        // Unset values are skipped, so dest keeps whatever it already had in those fields; empty
        // strings are written.
        setField(dest, XMPPConstants.User.EMAIL, getEmail());
        setField(dest, XMPPConstants.User.AVATAR, getAvatarUri());

        setField(dest, XMPPConstants.User.FIRST, givenName);
        setField(dest, XMPPConstants.User.LAST, familyName);
        setField(dest, XMPPConstants.User.PHONE, phone);
        setField(dest, XMPPConstants.User.COUNTRY, country);
        setField(dest, XMPPConstants.User.STATE, state);
        setField(dest, XMPPConstants.User.CITY, city);
        setField(dest, XMPPConstants.User.ZIP_CODE, zipCode);
        setField(dest, XMPPConstants.User.BIRTHDAY, birthday);
        setField(dest, XMPPConstants.User.BIRTHDAY_FORMAT, birthdayFormat);
        setField(dest, XMPPConstants.User.BIRTHDAY_REMINDER, birthdayReminder);
        setField(dest, XMPPConstants.User.EMPLOYER, employer);
        setField(dest, XMPPConstants.User.JOB_TITLE, jobTitle);
        setField(dest, XMPPConstants.User.INTERESTS, interests);
        setField(dest, XMPPConstants.User.ANTTENDANCE, attendance);
        setField(dest, XMPPConstants.User.MEMBERSHIP, membership);
        setField(dest, XMPPConstants.User.FACEBOOK, facebook);
        setField(dest, XMPPConstants.User.TWITTER, twitter);
        setField(dest, XMPPConstants.User.LINKEDIN, linkedIn);
        setField(dest, XMPPConstants.User.GOOGLEPLUS, googlePlus);
        setField(dest, XMPPConstants.User.DEFAULT_MOOD_STATUS, defaultMoodStatus);
        setField(dest, XMPPConstants.User.NEW_FRIENDS_ACCEPTANCE_POLICY, newFriendsAcceptancePolicy);
        setField(dest, XMPPConstants.User.EMAIL_SHARE_OPTION, emailShareOption);
        setField(dest, XMPPConstants.User.FACEBOOK_SHARE_OPTION, facebookShareOption);
        setField(dest, XMPPConstants.User.TWITER_SHARE_OPTION, twitterShareOption);
        setField(dest, XMPPConstants.User.LINKEDIN_SHARE_OPTION, linkedInShareOption);
        setField(dest, XMPPConstants.User.GOOGLE_PLUS_HARE_OPTION, googlePlusShareOption);
        setField(dest, XMPPConstants.User.EMPLOYER_SHARE_OPTION, employerShareOption);
        setField(dest, XMPPConstants.User.JOB_TITLE_SHARE_OPTION, jobTitleShareOption);
        setField(dest, XMPPConstants.User.ANTTENDANCE_SHARE_OPTION, attendanceShareOption);
        setField(dest, XMPPConstants.User.MEMBERSHIP_SHARE_OPTION, membershipShareOption);
        setField(dest, XMPPConstants.User.INTERESTS_SHARE_OPTION, interestsShareOption);
        setField(dest, XMPPConstants.SupFriend.SUPFRIEND_NAME, supFriendName);
        setField(dest, XMPPConstants.SupFriend.DESCRIPTION, description);
        setField(dest, XMPPConstants.SupFriend.PROVIDED_BY, providedBy);
        setField(dest, XMPPConstants.SupFriend.PROVIDED_BY_AVA, providedByAVA);
        setField(dest, XMPPConstants.SupFriend.AVRAGE_RATING, supFriendAverageRating);
        setField(dest, XMPPConstants.SupFriend.AUTHORIZATION_REQUIRED, authorizationRequired);
        setField(dest, XMPPConstants.SupFriend.HOW_TO_AUTHORIZE, hoToAuthorize);
        setField(dest, XMPPConstants.SupFriend.PERMITTED_COMMANDS, permittedCommands);
        setField(dest, XMPPConstants.SupFriend.PRICE, price);

        // Always reports success.
        return true;
    }

    /**
     * Skips null values only.
     */
    private static void setField(VCard dest, String field, String value) {
        if (value != null) {
            dest.setField(field, value);
        }
    }

    /**
     * Copies just this class's columns; fill and copy both use it, so they carry the same set.
     */
    private void fillInternal(final Profile other) {
        givenName = other.givenName;
        familyName = other.familyName;
        phone = other.phone;
        country = other.country;
        state = other.state;
        city = other.city;
        zipCode = other.zipCode;
        birthday = other.birthday;
        birthdayFormat = other.birthdayFormat;
        birthdayReminder = other.birthdayReminder;
        employer = other.employer;
        jobTitle = other.jobTitle;
        interests = other.interests;
        attendance = other.attendance;
        membership = other.membership;
        facebook = other.facebook;
        twitter = other.twitter;
        linkedIn = other.linkedIn;
        googlePlus = other.googlePlus;
        defaultMoodStatus = other.defaultMoodStatus;
        newFriendsAcceptancePolicy = other.newFriendsAcceptancePolicy;
        emailShareOption = other.emailShareOption;
        facebookShareOption = other.facebookShareOption;
        twitterShareOption = other.twitterShareOption;
        linkedInShareOption = other.linkedInShareOption;
        googlePlusShareOption = other.googlePlusShareOption;
        employerShareOption = other.employerShareOption;
        jobTitleShareOption = other.jobTitleShareOption;
        attendanceShareOption = other.attendanceShareOption;
        membershipShareOption = other.membershipShareOption;
        interestsShareOption = other.interestsShareOption;
        supFriendName = other.supFriendName;
        description = other.description;
        providedBy = other.providedBy;
        providedByAVA = other.providedByAVA;
        supFriendAverageRating = other.supFriendAverageRating;
        authorizationRequired = other.authorizationRequired;
        hoToAuthorize = other.hoToAuthorize;
        permittedCommands = other.permittedCommands;
        price = other.price;
    }

    /**
     * Copies the User, ProfileBase and profile columns.
     */
    public Profile fill(final Profile other) {
        // The superclass fields first; its return value is not needed since this is returned.
        super.fill(other);

        fillInternal(other);

        return this;
    }

    @Override
    public Profile copy(final boolean full) {
        // The superclass must create a Profile, or the cast throws.
        final Profile copied = (Profile) super.copy(full);

        copied.fillInternal(this);

        return copied;
    }

    @Override
    public Profile copy() {
        // Only casts the superclass copy; the profile columns are not copied here.
        return (Profile) super.copy();
    }

    /**
     * Null for null, empty or unreadable text.
     */
    public static Profile fromJSON(String json) {
        // Null or empty text gives null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson sets the fields reflectively, inherited ones included.
            return new Gson().fromJson(json, Profile.class);
        } catch (JsonParseException e) {
            // Malformed JSON gives null instead of an exception.
            return null;
        }
    }

    public static String toJSON(Profile profile) {
        return new Gson().toJson(profile, Profile.class);
    }

    /**
     * The default mood status text of a mood: its group-qualified image, then its text.
     */
    public static String getGlobalMoodStringFrom(Mood mood) {
        // Example: image "g1/happy" with a null text gives "g1/happy-spliter-", which parses back
        // with text "" rather than null.
        return mood.getMoodImage() + MOOD_SEPARATOR + (mood.getMoodText() == null ? "" : mood.getMoodText());
    }

    /**
     * The mood written by getGlobalMoodStringFrom, with its group id; null when value holds none.
     */
    public static Mood parseGlobalMood(String value) {
        // Splits at the first separator: "a-spliter-b-spliter-c" gives image "a" and text
        // "b-spliter-c". Null text gives -1 and so null.
        final int pos = value == null ? -1 : value.indexOf(MOOD_SEPARATOR);
        if (pos == -1) {
            return null;
        }
        // Image first, then text, as getGlobalMoodStringFrom wrote them.
        return new Mood(value.substring(0, pos), value.substring(pos + MOOD_SEPARATOR.length()));
    }

    /**
     * The mood a room starts with, from the profile's default mood status.
     */
    public static Mood parseDefaultMood(String value) {
        // Same format as the global mood, so parsing is shared.
        return parseGlobalMood(value);
    }
}
