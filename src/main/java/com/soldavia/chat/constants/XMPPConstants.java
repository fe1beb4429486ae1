/*
 * Holds the shared settings and key strings for the chat client's XMPP traffic: the server address
 * and ports, a builder for custom namespaces, result codes, presence status values, and the field
 * names used for user profiles, service records and IQ data. Every value is static, and nothing
 * here is instantiated. HOST, MUC_HOST and SERVER are fixed once, when the class is first loaded,
 * from ApplicationConstants.serverAddress(). Later static fields are built from them, so their
 * declaration order matters.
 */
package com.soldavia.chat.constants;

import com.soldavia.chat.SoldaviaApplication;

public final class XMPPConstants {
    /**
     * Read once at class load, so a later change in the server address is not seen through this
     * field.
     */
    public static final String HOST = ApplicationConstants.serverAddress();
    /**
     * The standard XMPP client-to-server port.
     */
    public static final int PORT_DEFAULT = 5222;
    public static final int PORT_UPLOAD_FILE = 1234;
    /**
     * Same source as HOST, but read by its own separate call.
     */
    public static final String MUC_HOST = ApplicationConstants.serverAddress();
    /**
     * Only the substring itself is defined here; how it is matched against a JID is left to the
     * caller.
     */
    public static final String SUPSERVICE_JID_HAS_THIS = "supservice";
    /**
     * The package name of SoldaviaApplication followed by a dot. Moving that class changes every
     * namespace built by makeNamespace.
     */
    public static final String CHAT_CUSTOM_NAMESPACE_BASE = SoldaviaApplication.class.getPackage().getName() + ".";
    /**
     * Must stay below HOST. Static fields initialize in text order and HOST is not a compile-time
     * constant, so moving this line above it would leave SERVER null.
     */
    public static final String SERVER = HOST;
    /**
     * Built from SERVER at load time, so it has to stay declared after SERVER.
     */
    public static final String SUPSTORE_MIXED_SEARCH_TO = "supshituff.search@" + SERVER;
    public static final String PRESENCE_STATUS_VISIBLE = "visible";
    public static final String PRESENCE_STATUS_INVISIBLE = "invisible";

    public static final int CODE_SUCCESS = 201;
    public static final int CODE_ERROR_ROOM_EXISTS = 405;

    public final static String FILE_TAG_UPLOADED_HIDE = ".uploaded";//隐藏标志，标志文件已经上传

    /**
     * No separator is added before suffix. SoldaviaApplication is in com.soldavia.chat, so
     * makeNamespace("x") gives "com.soldavia.chat.x".
     */
    public static String makeNamespace(String suffix) {
        return CHAT_CUSTOM_NAMESPACE_BASE + suffix;
    }

    /**
     * Key names for user profile fields. Each value is the literal key string, so editing one
     * changes the key it matches.
     */
    public static final class User {

        public static final String JABBER_ID = "jid";

        public static final String USERNAME = "user_name";

        public static final String FIRST = "first_name";
        public static final String LAST = "last_name";
        public static final String AVATAR = "avatar";
        public static final String EMAIL = "email";

        public static final String COUNTRY = "country";
        public static final String STATE = "state";

        public static final String CITY = "city";
        public static final String ZIP_CODE = "zip_code";

        // Social Networks
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String LINKEDIN = "linkedIn";
        public static final String GOOGLEPLUS = "google_plus";

        // Social Networks Share Permissions
        public static final String EMPLOYER_SHARE_OPTION = "employer_share_option";
        public static final String TWITER_SHARE_OPTION = "twitter_share_option";
        public static final String JOB_TITLE_SHARE_OPTION = "job_title_share_option";
        public static final String FACEBOOK_SHARE_OPTION = "facebook_share_option";
        public static final String GOOGLE_PLUS_HARE_OPTION = "google_plus_share_option";
        public static final String LINKEDIN_SHARE_OPTION = "likedin_share_option";
        public static final String INTERESTS_SHARE_OPTION = "interests_share_option";
        public static final String PHONE = "phone";
        /**
         * These two values are camel case, unlike the snake-case keys around them, so match them
         * exactly.
         */
        public static final String SHOULD_SHOW_EMAIL = "shouldShowEmail";
        public static final String IS_VERIFICATION_NEEDED = "isVerificationNeeded";


        public static final String INTERESTS = "interests";
        public static final String JOB_TITLE = "job_title";
        public static final String BIRTHDAY = "birth_day";
        public static final String BIRTHDAY_FORMAT = "birthday_format";
        public static final String EMPLOYER = "employer";
        public static final String BIRTHDAY_REMINDER = "birthday_reminder";
        public static final String NEW_FRIENDS_ACCEPTANCE_POLICY = "new_friends_acceptance_policy";
        public static final String PASSWORD = "password";

        public static final String DEFAULT_MOOD_STATUS = "default_mood_status";

        public static final String ANTTENDANCE_SHARE_OPTION = "attendance_share_option";
        public static final String MEMBERSHIP_SHARE_OPTION = "membership_share_option";
        public static final String EMAIL_SHARE_OPTION = "email_share_option";
        public static final String RESOURCE = "resource";
        public static final String MEMBERSHIP = "membership";
        public static final String ANTTENDANCE = "attendance";
        public final static String LAST_SEEN = "last_seen";
        public static final String LOCATION_INFO = "location_info";

    }

    /**
     * Constant names and their string values differ here; for example, SUPFRIEND_NAME maps to
     * "servicename". Match incoming data by the value, not the name.
     */
    public static final class SupFriend {
        public static final String PROVIDED_BY = "supdirectoryname";
        public static final String PROVIDED_BY_AVA = "supdirectoryavatar";
        public static final String DESCRIPTION = "serviceshortdesc";
        public static final String AVRAGE_RATING = "averagerating";
        public static final String AUTHORIZATION_REQUIRED = "customer_authorisation";
        public static final String HOW_TO_AUTHORIZE = "authorisation_details";
        public static final String PERMITTED_COMMANDS = "permitted_commands";
        public static final String SIZE_OF_COMPANY = "size_of_company";
        public static final String MAIN_ACTIVITIES = "main_activities";
        public static final String PRICE = "price";

        public static final String SUPFRIEND_NAME = "servicename";
        public static final String SUPFRIEND_CATEGORY = "supfriend_category";
        public static final String SUPFRIEND_SUBCATEGORY = "supfriend_subcategory";
        public static final String SUPFRIEND_SITE = "website";

    }

    /**
     * Key strings grouped under IQ; each value is the lower-case word of its name.
     */
    public static final class IQConstants {
        public static final String TOKEN = "token";
        public static final String FILE = "file";
    }
}
