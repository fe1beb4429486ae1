/*
 * Shared constants for server addresses, file-service URL templates, bundle and preference keys,
 * reason codes and notification codes. Each notification code puts its facility in the upper 16
 * bits and an event number in the lower 16, so masking with NOTIFICATION_FACILITY_MASK yields the
 * facility, which FacilityMessageFilter relies on. The URL fields are fixed when the class is
 * first loaded.
 */
package com.soldavia.chat.constants;

public final class ApplicationConstants
{

	/**
	 * Suffixes appended to a name in initialization errors, producing text such as a name followed
	 * by " hasn't been initialized yet!".
	 */
	public static final String SINGLETON_WARNING_NOT_INITIALIZED_YET = " hasn't been initialized yet!";
	public static final String SINGLETON_WARNING_INITIALIZED_ALREADY = " has been initialized already!";
	

	public static final String SUFFIX_QUEUE_THREAD = "-queue-thread";

	public static final int TYPING_TIMEOUT_WAITING = 8000; // milliseconds
	public static final int TYPING_TIMEOUT_SENDING = 5000; // milliseconds 
	
	
	/**
	 * The server's address is one setting, read at run time: the system property named here. The
	 * start and the tests set it to this machine; where it is not set, each address stays the one
	 * the code names.
	 */
	public static final String SERVER_ADDRESS_PROPERTY = "soldavia.server";

	/** The server's host and XMPP domain. */
	public static String serverAddress() {
		// Falls back to its own literal default only when the property is unset; when
		// soldavia.server is set, this method and secondServerAddress return the same value.
		return System.getProperty(SERVER_ADDRESS_PROPERTY, "203.0.113.10");
	}

	/** The server's second address (dialog rooms, system sender, file server). */
	public static String secondServerAddress() {
		// Reads the same property as serverAddress, so a single setting overrides both addresses.
		return System.getProperty(SERVER_ADDRESS_PROPERTY, "203.0.113.16");
	}

	public static final String UPLOAD_PUBLIC_URL = "http://" + ApplicationConstants.serverAddress() + ":1234/%s?token=%s&filename=%s&mimetype=%s";
	/**
	 * UPLOAD_URL and UPLOAD_PUBLIC_URL hold identical templates, filled in order with path, token,
	 * filename and mimetype.
	 */
	public static final String UPLOAD_URL = "http://" + ApplicationConstants.serverAddress() + ":1234/%s?token=%s&filename=%s&mimetype=%s";
	public static final String DOWNLOAD_URL = "http://" + ApplicationConstants.serverAddress() + ":1234/%s?token=%s";
	/**
	 * The public download form carries only the path, with no token.
	 */
	public static final String DOWNLOAD_PUBLIC_URL = "http://" + ApplicationConstants.serverAddress() + ":1234/%s";
	
	/**
	 * Each bundle key's value equals its own name, so keys stay distinct as long as the names do.
	 */
	public static final String BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET = "BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET";
	
	public static final String BUNDLE_KEY_SUP_FRIEND_ID = "BUNDLE_KEY_SUP_FRIEND_ID";
	public static final String BUNDLE_KEY_SUP_FRIEND_PROVIDER = "BUNDLE_KEY_SUP_FRIEND_PROVIDER";
	public static final String BUNDLE_KEY_SUP_FRIEND_EMPLOYER = "BUNDLE_KEY_SUP_FRIEND_EMPLOYER";
	public static final String BUNDLE_KEY_SUP_FRIEND_MEMBER_OF = "BUNDLE_KEY_SUP_FRIEND_MEMBER_OF";
	public static final String BUNDLE_KEY_SUP_FRIEND_ATTENDANCE = "BUNDLE_KEY_SUP_FRIEND_ATTENDANCE";
	
	public static final String APP_PUBLIC_FOLDER_NAME = "Soldavia";
	public static final String APP_ATTACHMENTS_FOLDER_NAME = "Files";
	public static final String APP_ATTACHMENTS_SENT_FOLDER_NAME = "Sent";
	public static final String APP_ATTACHMENTS_DOWNLOAD_FOLDER_NAME = "Download";

	public static final int AVATAR_RECOMMENDED_SIZE = 500; // px
	
	public static final int ARGS_CHAT_ROOM_USER_TYPING_SHOW = 0;
	public static final int ARGS_CHAT_ROOM_USER_TYPING_HIDE = 1;
	
	/**
	 * The three sync-end values start at 1, so 0 matches none of them.
	 */
	public static final int ARGS_NOTIFICATION_SYNC_END_CONTACTS = 1;
	public static final int ARGS_NOTIFICATION_SYNC_END_ROOMS = 2;
	public static final int ARGS_NOTIFICATION_SYNC_END_SUPSERVICES = 3;

	/**
	 * Reason values repeat across groups: 0 means both profile-not-exists and
	 * not-closed-connection, so a reason is only meaningful next to the notification that carries
	 * it. The not-opened reasons run from 0 to 3 across two blocks.
	 */
	public static final int ARGS_REASON_SESSION_NOT_OPENED_PROFILE_NOT_EXISTS = 0;
	public static final int ARGS_REASON_SESSION_NOT_OPENED_PROFILE_NOT_SAVED = 1;
	public static final int ARGS_REASON_SESSION_NOT_CLOSED_CONNECTION = 0;
	public static final int ARGS_REASON_SESSION_NOT_CLOSED_EXCEPTION = 1;
	public static final int ARGS_REASON_SESSION_NOT_OPENED_CONNECTION = 2;
	public static final int ARGS_REASON_SESSION_NOT_OPENED_EXCEPTION = 3;
	public static final int ARGS_REASON_SESSION_NOT_REGISTERED_EXCEPTION = 4;
	public static final int ARGS_REASON_SESSION_NOT_VERIFIED_EXCEPTION = 5;
	public static final int ARGS_REASON_SESSION_NOT_REG_finish_SOC = 6;
	
	
	/**********************************************************************************************************************
	 * Notifications 
	 */
	public static final int FACILITY_APPLICATION = 0x00010000;
	/**
	 * Facility codes are small numbers shifted into the upper 16 bits, so 0x00010000 is 1 << 16
	 * and 0x000A0000 is 10 << 16. Their order in the list does not follow their values, and each
	 * value is distinct.
	 */
	public static final int FACILITY_USER = 0x00020000;
	public static final int FACILITY_CONTACT = 0x00030000;
	public static final int FACILITY_PENDING_TASK = 0x00040000;
	public static final int FACILITY_CHAT_ROOM = 0x00050000;
	public static final int FACILITY_CHAT_SERVER = 0x00060000;
	public static final int FACILITY_PREFERENCE = 0x00070000;
	public static final int FACILITY_SESSION_MANAGER = 0x000A0000;
	public static final int FACILITY_MOOD = 0x00090000;
	public static final int FACILITY_FILE = 0x00140000;
	public static final int FACILITY_SYS = 0x001E0000;
	public static final int FACILITY_SUPSTORE = 0x00280000;

	/**
	 * The shift that places a facility number into its code, matching the 16 low bits that
	 * NOTIFICATION_FACILITY_MASK clears.
	 */
	private static final int NOTIFICATION_FACILITY_OFFSET = 16; 
	
	/**
	 * ANDing any notification code with this keeps only its facility. For example,
	 * NOTIFICATION_CHAT_ROOM_USER_TYPING is 0x00050000 | 0x0004 = 0x00050004, and 0x00050004 &
	 * 0xFFFF0000 = 0x00050000, which is FACILITY_CHAT_ROOM.
	 */
	public static final int NOTIFICATION_FACILITY_MASK = 0xFFFF0000;
	
	/**
	 * Each code ORs its facility with an event number in the low 16 bits. Event numbers restart
	 * per facility, so a low part of 0x0001 identifies nothing without its facility;
	 * NOTIFICATION_CONTACT_CREATED, for instance, is 0x00030001.
	 */
	public static final int NOTIFICATION_APPLICATION_CONNECTION_STATE = FACILITY_APPLICATION | 0x0001;
	public static final int NOTIFICATION_APPLICATION_MESSAGES_INCOMING = FACILITY_APPLICATION | 0x0002;
	public static final int NOTIFICATION_SYNC_END = FACILITY_APPLICATION | 0x0003;
	
	public static final int NOTIFICATION_USER_PROFILE_CHANGED = FACILITY_USER | 0x0004;
	public static final int NOTIFICATION_USER_PROFILE_CLEARED = FACILITY_USER | 0x0005;
	public static final int NOTIFICATION_USER_PROFILE_AVATAR_LOADED = FACILITY_USER | 0x0006;
	
	public static final int NOTIFICATION_CONTACT_CREATED = FACILITY_CONTACT | 0x0001;
	public static final int NOTIFICATION_CONTACT_CHANGED = FACILITY_CONTACT | 0x0002;
	public static final int NOTIFICATION_CONTACT_REMOVED = FACILITY_CONTACT | 0x0003;
	
	public static final int NOTIFICATION_PENDING_TASK_START = FACILITY_PENDING_TASK | 0x0001;
	public static final int NOTIFICATION_PENDING_TASK_PROGRESS = FACILITY_PENDING_TASK | 0x0002;
	public static final int NOTIFICATION_PENDING_TASK_FINISH = FACILITY_PENDING_TASK | 0x0003;
	
	public static final int NOTIFICATION_CHAT_ROOM_CREATED = FACILITY_CHAT_ROOM | 0x0001;
	public static final int NOTIFICATION_CHAT_ROOM_CHANGED = FACILITY_CHAT_ROOM | 0x0002;
	public static final int NOTIFICATION_CHAT_ROOM_REMOVED = FACILITY_CHAT_ROOM | 0x0003;
	public static final int NOTIFICATION_CHAT_ROOM_USER_TYPING = FACILITY_CHAT_ROOM | 0x0004;
	
	public static final int NOTIFICATION_CHAT_SERVER_MESSAGE_INCOMING = FACILITY_CHAT_SERVER | 0x0001;
	public static final int NOTIFICATION_CHAT_SERVER_MESSAGE_OUTGOING = FACILITY_CHAT_SERVER | 0x0002;
	public static final int NOTIFICATION_CHAT_SERVER_TIME_OFFSET_CHANGED = FACILITY_CHAT_SERVER | 0x0003;
	
	public static final int NOTIFICATION_PREFERENCE_CHANGED = FACILITY_PREFERENCE | 0x0001;
	
	public static final int NOTIFICATION_MOOD_GROUP_CREATED = FACILITY_MOOD | 0x0001;
	public static final int NOTIFICATION_MOOD_GROUP_CHANGED = FACILITY_MOOD | 0x0002;
	public static final int NOTIFICATION_MOOD_GROUP_REMOVED = FACILITY_MOOD | 0x0003;
	
	public static final int NOTIFICATION_SESSION_MANAGER_SESSION_OPEN = FACILITY_SESSION_MANAGER | 0x0001;
	public static final int NOTIFICATION_SESSION_MANAGER_SESSION_NOT_OPENED = FACILITY_SESSION_MANAGER | 0x0002;
	public static final int NOTIFICATION_SESSION_MANAGER_SESSION_NOT_CLOSED = FACILITY_SESSION_MANAGER | 0x0003;
	public static final int NOTIFICATION_SESSION_MANAGER_SESSION_CLOSED = FACILITY_SESSION_MANAGER | 0x0003;
	
	public static final int NOTIFICATION_FILE_UPLOAD_IQ_RESULT = FACILITY_FILE | 0x0001;
	
	/**
	 * This code sits in FACILITY_SYS, not FACILITY_SUPSTORE, so masking it yields 0x001E0000 and a
	 * SupStore facility filter does not match it.
	 */
	public static final int NOTIFICATION_INVITE_REQUESTE_SUPSTORE = FACILITY_SYS | 0x0001;
	
	public static final int NOTIFICATION_LOADED_SUPSTORE = FACILITY_SUPSTORE | 0x0001;
	
	
	
	/**********************************************************************************************************************
	 * Preferences 
	 */
	public static final String PREFERENCES_FILE_NAME_SECURE = "preferences_usr";
	public static final String PREFERENCES_FILE_NAME_COMMON = "preferences_app";
	
	public static final String PREFERENCES_KEY_IS_USED_MOODS = "is_used_moods";
	
	/**
	 * Keys carry a scope prefix such as "server::", "application::" or "currentUser::" before the
	 * entry name.
	 */
	public static final String KEY_TIME_OFFSET = "server::TimeOffset";
	public static final String KEY_CONTACTS_SYNCHRONIZED = "application::ContactsSynchronized";
	public static final String KEY_RELOAD = "application::DoReload";
	public static final String KEY_LAUNCHED_BEFORE = "application::LaunchedBefore";
	public static final String KEY_SHOW_REMIND_FILL_USER_PROFILE = "application::ShowRemindFillUserData";
	
	public static final String KEY_SUPFRIEND_ID_WORKING_AT = "currentUser::KEY_SUPFRIEND_ID_WORKING_AT";
	public static final String KEY_SUPFRIEND_NAME_WORKING_AT = "currentUser::SUPFRIEND_NAME_WORKING_AT";
	public static final String KEY_SUPFRIEND_LOGO_URL_WORKING_AT = "currentUser::KEY_SUPFRIEND_LOGO_URL_WORKING_AT";
	
	public static final String KEY_SUPFRIEND_ID_ATTENDING_TO = "currentUser::SUPFRIEND_ID_ATTENDING_TO";
	public static final String KEY_SUPFRIEND_NAME_ATTENDING_TO = "currentUser::SUPFRIEND_NAME_ATTENDING_TO";
	public static final String KEY_SUPFRIEND_LOGO_URL_ATTENDING_TO = "currentUser::SUPFRIEND_LOGO_URL_ATTENDING_TO";
	
	public static final String KEY_SUPFRIEND_ID_MEMBER_OF = "currentUser::SUPFRIEND_ID_MEMBER_OF";
	public static final String KEY_SUPFRIEND_NAME_MEMBER_OF = "currentUser::SUPFRIEND_NAME_MEMBER_OF";
	public static final String KEY_SUPFRIEND_LOGO_URL_MEMBER_OF = "currentUser::SUPFRIEND_LOGO_URL_MEMBER_OF";
	
	public static final String KEY_REGISTRATION_NOT_VERIFIED = "registration::NotVerified";
	
	public static final String KEY_CURRENT_USER_RESOURCE = "currentUser::Resource";
	public static final String KEY_CURRENT_USER_PASSWORD = "currentUser::Password";
	
	public static final String KEY_SUPSTORE_REFRESH_NEED = "application::SupStoreRefreshNeeded";
	
	/**
	 * Derived in long arithmetic: a minute is 60,000, an hour 3,600,000 and a day 86,400,000
	 * milliseconds.
	 */
	public static final long MILLISECONDS_PER_SECOND = 1000;
	public static final long MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND * 60;
	public static final long MILLISECONDS_PER_HOUR = MILLISECONDS_PER_MINUTE * 60;
	public static final long MILLISECONDS_PER_DAY = MILLISECONDS_PER_HOUR * 24;
	
	/**
	 * 1024 * 1024 is computed as an int, 1,048,576, and then widened; the transfer limit is 25 of
	 * these, or 26,214,400 bytes.
	 */
	public static final long BYTES_MEGABYTE = 1024 * 1024;
	public static final long BYTES_FILE_TRANSFER_MAX = BYTES_MEGABYTE * 25;
	
	public static final long[] VIBRATION_PATTERN = new long[] { 0, 500, 250};
}
