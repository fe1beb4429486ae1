/*
 * Sets up the chat client's process-wide state when the application starts, then reacts to server
 * traffic and to in-app notifications for the rest of the process's life. onCreate initializes
 * Smack and XMPPChatServer with a connection configuration, the task executors, the image loaders,
 * the preferences and a partial wake lock, then registers applicationServerObserver for packets
 * and connection events and applicationClient for NotificationCenter posts. Incoming messages go
 * into ChatRoomDataSource's cached rooms, and delivery acknowledgements are sent back;
 * notification posts drive login, logout, status bar notifications, popups, the icon badge and
 * widget updates. A per-user database is opened by initializeComponentsFor and closed by
 * releaseComponentsFor. A set of volatile sync flags is shared between login, logout and the
 * connection callbacks.
 */
package com.soldavia.chat;

import com.soldavia.chat.constants.ApplicationConstants;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.database.Dao;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.MoodGroupsDataSource;
import com.soldavia.chat.components.PendingTasksAgent;
import com.soldavia.chat.components.PendingTasksManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.components.cache.SquareImageDecoder;
import com.soldavia.chat.components.preferences.CommonPreferenceWard;
import com.soldavia.chat.components.providers.SoldaviaWidgetProvider;
import com.soldavia.chat.components.services.GenericAccountService;
import com.soldavia.chat.components.services.SoldaviaWidgetUpdateService;
import com.soldavia.chat.components.services.OrphanedNotificationsManager;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.content.DatabaseHelper;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.remote.XMPPChatServerObserver;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.model.smack.extensions.MoodExtension;
import com.soldavia.chat.model.smack.packets.SetDeviceAndoidIQ;
import com.soldavia.chat.model.smack.packets.SetPushAndoidIQ;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.FileHelper;
import com.soldavia.chat.model.util.ItemsHelper;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.secure.SecurePreferences;
import com.soldavia.chat.ui.activities.LoginActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.activities.NewInviteNotificationActivity;
import com.soldavia.chat.ui.activities.NewMessageNotificationActivity;
import com.synolin.utilities.android.BaseApplication;
import com.synolin.utilities.android.background.NetworkTaskExecutor;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;
import com.synolin.utilities.common.FileUtils;
import com.synolin.utilities.common.ListInserter;
import com.synolin.utilities.common.Ref;
import com.synolin.utilities.common.Selector;
import com.facebook.FacebookSdk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Session;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers reach the process's application object through getInstance, so they work without
 * a Context argument.
 */
public class SoldaviaApplication extends BaseApplication {

    static final String TAG = SoldaviaApplication.class.getSimpleName();
    /**
     * Base for the status bar notification ids: 0x10000 + 0x01 = 65537 for incoming messages and
     * 0x10000 + 0x02 = 65538 for attachment progress. The same ids are used as PendingIntent
     * request codes in notifyMessagesIncoming and makeNotificationAttachmentInProgress.
     */
    private static final int NOTIFICATION_ID_MASK = 0x10000;
    public static final int NOTIFICATION_ID_MESSAGES_INCOMING = NOTIFICATION_ID_MASK + 0x01;
    public static final int NOTIFICATION_ID_ATTACHMENT_IN_PROCESS = NOTIFICATION_ID_MASK + 0x02;
    /**
     * Sentinel for the when argument of notifyMessagesIncoming; passing -1 leaves the builder's
     * own timestamp in place.
     */
    public static final int INCOMING_MESSAGE_LAST_WHEN_UNKNOWN = -1;
    /**
     * Sentinel priority: buildNotification calls setPriority only when the priority differs from
     * Integer.MIN_VALUE.
     */
    public static final int NOTIFICATION_PRIORITY_UNDEFINED = Integer.MIN_VALUE;

    /**
     * Holds "debug" unless setBuildTime replaces it with an HH:mm:ss time or with "Exception".
     */
    public static String BuildVersion = "debug";

    /**
     * Sender last resolved for a popup. The 65538 case of applicationClient sets it, from the
     * contact cache or from a loaded VCard, right before popupMessagesIncoming reads it back.
     */
    Contact messageSender;
    /**
     * When false, onUserLogin starts XMPPChatServer.syncMessages once the room query completes.
     * Both branches of connectionClosed set it back to false, and so does onUserLogout.
     */
    static volatile boolean isMyMessagesSynced = false;
    /**
     * One of the three full-sync flags that isMySynchFinishedFull combines. onUserLogout and a
     * clean connectionClosed clear it, but a close with an error leaves it as it is.
     */
    static  volatile   boolean isMyContactsSyncedFull = false;

    static volatile boolean isMySupsirvisesSynchedFull = false;
    static volatile boolean isMyRoomsSynchedFull = false;


    /**
     * Turned off for the rest of the process the first time the badge library throws, so later
     * updateBadgeAppIcon calls skip the badge work.
     */
    private static boolean isBadgeSupported = true;

    /**
     * Name of the activity that was resumed and has not yet paused. Null or empty means the app is
     * in the background for isActivityBackground.
     */
    private String activityVisible;

    /**
     * Last resumed activity; activityPaused does not clear it. onUserLogin announces presence only
     * when it is non-empty, that is once any activity has been resumed in this process.
     */
    private String topActivity;

    /**
     * Guards the open/close pair: a second initializeComponentsFor call before
     * releaseComponentsFor keeps the first database, and a release without an open does nothing.
     */
    private boolean initialized = false;

    /**
     * When set through setNewMessageDialog, popupMessagesIncoming passes new data to this activity
     * instead of starting another one.
     */
    private static NewMessageNotificationActivity newMessageNotificationDialog;

    /**
     * Per-user database; null before initializeComponentsFor and again after releaseComponentsFor.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Synchronized on the same monitor as initializeComponentsFor and releaseComponentsFor;
     * returns null while no user's components are open.
     */
    public synchronized DatabaseHelper getActualDatabase() {
        return databaseHelper;
    }

    /**
     * Set true by onUserLoginOfflineMode and by a connection close that carries an error; set
     * false by onUserLogin.
     */
    static volatile boolean isOfflineMode = false;

    public static synchronized boolean isOfflineMode() {
        return isOfflineMode;
    }

    /**
     * Opens the DatabaseHelper named from the jid's file name and registers the six model classes
     * with Dao against it. The registrations come after the helper is created because each one is
     * passed that helper. A call with another jid while a database is already open is ignored
     * until releaseComponentsFor runs.
     */
    public synchronized void initializeComponentsFor(String jid) {
        if (!initialized) {
            //noinspection ConstantConditions
            databaseHelper = DatabaseHelper.getInstance(XMPPHelper.getFilenameFromJid(jid));
            // ChatMessage is registered here, and applicationClient later counts rows through
            // Dao.getDao(ChatMessage.class).
            Dao.register(databaseHelper, Contact.class);
            Dao.register(databaseHelper, ChatRoom.class);
            Dao.register(databaseHelper, ChatMessage.class);
            Dao.register(databaseHelper, ChatRoomMember.class);
            Dao.register(databaseHelper, Mood.class);
            Dao.register(databaseHelper, SearchSupChatItem.class);
            initialized = true;
        }
    }

    /**
     * Clears the room, contact and mood caches before closing the database, so items cached for
     * this user are gone once its database closes. It then nulls the helper and resets
     * initialized, so the next initializeComponentsFor opens the database again.
     */
    public synchronized void releaseComponentsFor(Profile profile) {
        if (initialized) {
            ChatRoomDataSource.getInstance().clearCache();
            ContactDataSource.getInstance().clearCache();
            MoodGroupsDataSource.getInstance().clearCache();
            databaseHelper.close();
            databaseHelper = null;
            initialized = false;
        }
    }

    public static boolean isMyMessagesSynched() {
        return isMyMessagesSynced;
    }

    public static void setIsMyMessagesSynced(boolean isMyMessagesSynced) {
        SoldaviaApplication.isMyMessagesSynced = isMyMessagesSynced;
    }

    // My rooms synch finished full

    synchronized
    public static boolean isMyRoomsSyncedFull() {
        return isMyRoomsSynchedFull;
    }


    synchronized
    public static void setIsMyRoomsSyncedFull(boolean isMyRoomsSynchedFull) {
        SoldaviaApplication.isMyRoomsSynchedFull = isMyRoomsSynchedFull;
    }

    // My supervisers sync finished full

    public static boolean isMySupsirvisesFull() {
        return isMySupsirvisesSynchedFull;
    }

    public static void setIsMySupsirvisesSynchedFull(boolean isMySupsirvisesSyncedFul) {
         isMySupsirvisesSynchedFull = isMySupsirvisesSyncedFul;
    }

    synchronized
    public static boolean isMyContactsSyncedFull() {
        return isMyContactsSyncedFull;
    }

    synchronized
    public static void setIsMyContactsSyncedFull(boolean isMyContactsSyncedFull) {
        SoldaviaApplication.isMyContactsSyncedFull = isMyContactsSyncedFull;
    }

    /**
     * True only when the rooms, contacts and supervises flags are all set; clearing any one of
     * them, as onUserLogout or a clean close does, makes it false.
     */
    public static boolean isMySynchFinishedFull() {
        return isMyRoomsSynchedFull && isMyContactsSyncedFull && isMySupsirvisesSynchedFull;
    }


    /**
     * Marks offline mode and queries contacts. The room query starts from the contact callback's
     * anyway method, not from onComplete or onError. The results of both queries are not used
     * here.
     */
    public void onUserLoginOfflineMode(Profile profile) {
        isOfflineMode = true;

        final ContactDataSource contactDataSource = ContactDataSource.getInstance();

        // Uses the model package's Callback, which has the anyway method, unlike the util Callback
        // used in onUserLogin.
        com.soldavia.chat.model.Callback<Collection<Contact>, Exception> leaf = new com.soldavia.chat.model.Callback<Collection<Contact>, Exception>() {
            @Override
            public void onComplete(Collection<Contact> ignore) {
            }

            @Override
            public void onError(Exception exception) {
            }

            @Override
            public void anyway() {
                ChatRoomDataSource.getInstance().queryItems(new com.soldavia.chat.model.Callback<Collection<ChatRoom>, Exception>() {
                    @Override
                    public void onComplete(Collection<ChatRoom> ignore) {
                    }

                    @Override
                    public void onError(Exception exception) {
                    }

                    @Override
                    public void anyway() {
                    }
                });
            }
        };

        contactDataSource.queryItems(leaf);
    }

    /**
     * Order: clear offline mode, maybe announce presence, send the device and push token IQs, then
     * query contacts, then rooms, then sync messages. Each query starts only from the previous
     * one's onComplete, so an error at any step ends the chain without retrying. The profile must
     * be non-null, because getFullJid is called on it.
     */
    final void onUserLogin(Profile profile) {

        isOfflineMode = false;

        //
        // Announce online presence
        //
        if (CommonPreferenceWard.getInstance().getShowOnlineStatus() && !TextUtils.isEmpty(getInstance().topActivity)) {
            XMPPChatServer.sendPacket(new Presence(Presence.Type.available));
        }

        //
        // Set device tokens for push
        //

        XMPPChatServer.sendPacket(new SetDeviceAndoidIQ(getApplicationContext()));
        // Both IQs are sent before the contact query starts; the push IQ carries the profile's
        // full jid.
        XMPPChatServer.sendPacket(new SetPushAndoidIQ(profile.getFullJid()));


        Callback<Collection<Contact>, Exception> leaf = new Callback<Collection<Contact>, Exception>() {


            @Override
            public void onComplete(Collection<Contact> ignore) {
                ChatRoomDataSource.getInstance().queryItems(new Callback<Collection<ChatRoom>, Exception>() {
                    @Override
                    public void onComplete(Collection<ChatRoom> ignore) {
                        // Messages are synced at most once per session, because the flag is
                        // cleared again only on close or logout.
                        if (!isMyMessagesSynched()) {
                            XMPPChatServer.syncMessages();
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                    }
                });
            }


            @Override
            public void onError(Exception exception) {
            }
        };



        // The contact query that starts the login chain.
        ContactDataSource.getInstance().queryItems(leaf);


    }

    /**
     * Blocks until one ping of the chat server exits and treats only exit code 0 as online. It is
     * therefore run off the calling thread in connectionClosed.
     */
    public boolean isOnlineFast() {

        // Skips the ping when neither Wi-Fi nor mobile reports connected. An exception from exec,
        // or an interrupted wait, makes the method return false.
        if(isOnline()) {
            try{
                Runtime runtime = Runtime.getRuntime();
                // The server address is appended to the command string, which Runtime.exec splits
                // on whitespace into the arguments of ping.
                Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + ApplicationConstants.serverAddress());
                int exitValue = ipProcess.waitFor();
                return (exitValue == 0);
            } catch (Exception e) {
                // ping failed, treat as offline
            }
        }

        return false;
    }


    /**
     * Order: stop forced reconnects, clear every sync flag, close the per-user database, delete
     * the user's folder, wipe the secure preferences, then reset the common-preference flags. The
     * database is released before its folder is deleted.
     */
    final void onUserLogout(Profile profile) {
        SessionManager.setForceReconnect(false);
        isMyMessagesSynced = false;
        isMyContactsSyncedFull = false;
        isMySupsirvisesSynched = false;
        isMySupsirvisesSynchedFull = false;
        isMyRoomsSynchedFull = false;
        releaseComponentsFor(profile);

        // A null profile skips the folder removal, but the secure preferences are still wiped.
        if (profile != null) {
            // getUserFolder creates the folder if it is absent, only for it to be deleted below.
            // It returns null when mkdirs fails and throws an Error when a plain file holds that
            // name.
            final File userFolder = getUserFolder(profile);

            if (userFolder != null) {
                FileUtils.deleteRecursively(userFolder);
            }
        }

        wipeSecurePreferences();
        setShowRemindFillUserData(true);
        // Resets the contacts sync marker, so the next login sees the contacts as not
        // synchronized.
        getCommonPreferences().edit().putBoolean("application::ContactsSynchronized", false).apply();
    }
    /**
     * Active network recorded on the last successful connectionOpened; it keeps that value after a
     * close.
     */
    NetworkInfo usedNetwork;

    public NetworkInfo getUsedNetwork() { return usedNetwork; }

    /**
     * Does nothing when status bar notifications are turned off. The text is "sticker" for
     * emoticons, "attachment" for attachments and previews, and otherwise a fixed string for
     * security levels 1 and 2 or the message body. The result is packed into an
     * IncomingMessagesHolder and handed to id 65538, either posted through NotificationCenter or
     * given straight to the listener passed in.
     */
    static void dispatchIncomingMessagesNotification(ChatRoom room, Message message, NotificationListener notificationListener) {
        boolean useStatusBarNotifications = CommonPreferenceWard.getInstance().useStatusBarNotifications();
        if (!useStatusBarNotifications) {
            return;
        }
        String text;

        ChatMessage chatMessage = new ChatMessage();
        // The conversion is used here only to read the security level.
        chatMessage.convertFrom(message);

        switch (message.getType()) {
            case emoticon:
                text = "sticker";
                break;
            case attachment:
            case attachment_preview:
                text = "attachment";
                break;
            default:

                // Levels 1 and 2 replace the body with resource strings, so the notification text
                // never contains that body.
                switch (chatMessage.getSecurityLevel()) {
                    case 1:
                        text = getInstance().getString(2131100016);
                        break;
                    case 2:
                        text = getInstance().getString(2131100017);
                        break;
                    default:
                        text = message.getBody();
                        break;

                }

                break;
        }

        // A message without the mood extension gives a null mood image.
        MoodExtension moodExt = ((MoodExtension) message.getExtension(MoodExtension.MOOD_EXTENSION_NAMESPACE));

        IncomingMessagesHolder holder = new IncomingMessagesHolder(
                message.getFrom(),
                message.getTo(),
                message.getTimestamp(),
                text,
                room.getRoomJid(),
                moodExt == null ? null : moodExt.getMoodImage());



        // A message whose state contains "delivered", as history messages carry, ends here after
        // the holder is built, and no notification is shown. The check is a substring test.
        if (message.getState()!=null && message.getState().contains("delivered")) return;


        // With no listener, the holder is posted to every NotificationCenter listener,
        // applicationClient among them. A listener passed in is called directly, with arg0 and
        // arg1 set to 0.
        if (notificationListener == null) {
            NotificationCenter.postNotification(65538, holder);
        } else {
            notificationListener.handleNotificationMessage(65538, 0, 0, holder);
        }

    }

    /**
     * Same as passing a null listener, so the holder always goes through NotificationCenter.
     */
    @Deprecated
    public static void dispatchIncomingMessagesNotification(ChatRoom room, Message message) {
        dispatchIncomingMessagesNotification(room, message, null);
    }



    /**
     * Registered with NotificationCenter in onCreate; each case below handles one posted id and
     * ignores the rest.
     */
    private final NotificationListener applicationClient = new NotificationListener() {

        @Override
        public void handleNotificationMessage(int id, int arg0, int arg1, Object object) {

            switch (id) {

                // For a holder with a non-empty receiver, this case counts that receiver's
                // messages, refreshes the badge, posts the status bar notification, shows the
                // popup and asks the widget service to refresh. A holder with an empty receiver is
                // dropped.
                case 65538: {

                    final IncomingMessagesHolder incomingMessage = (IncomingMessagesHolder) object;

                    if (!TextUtils.isEmpty(incomingMessage.receiver)) {

                        // Counts stored messages addressed to the receiver whose deliveryState is
                        // not "4"; the count becomes the notification title's number.
                        int count = Dao.getDao(ChatMessage.class)
                                .count("receiver = ? AND deliveryState != ?",
                                        new String[]{incomingMessage.receiver, String.valueOf(4)});

                        // False means the badge count is not reduced by one.
                        updateBadgeAppIcon(false, getApplicationContext());

                        // The username part of the sender's jid must be non-empty for the status
                        // bar notification. The popup and the widget update below still run when
                        // it is empty.
                        if (!TextUtils.isEmpty(XMPPHelper.getUsernameFromJid(incomingMessage.sender))) {
                            SoldaviaApplication.notifyMessagesIncoming(
                                    XMPPHelper.getUsernameFromJid(incomingMessage.sender), count, incomingMessage.incomingMessageTimestamp);
                        }


                        // Looks up the sender by jid in the contact cache. On a miss, a VCard is
                        // loaded and the popup is shown only from onComplete, so a VCard error
                        // means no popup for this message.
                        ArrayList<Contact> cachedCollection = (ArrayList<Contact>) ContactDataSource.getInstance().getCachedItems(new String[]{incomingMessage.sender});
                        if (cachedCollection.isEmpty()) {
                            Callback<VCard, XMPPException> callback =
                                    new Callback<VCard, XMPPException>() {
                                        @Override
                                        public void onComplete(VCard vcard) {
                                            messageSender = new Contact();
                                            messageSender.convertFrom(vcard);

                                            SoldaviaApplication.popupMessagesIncoming(
                                                    SoldaviaApplication.this.messageSender,
                                                    incomingMessage.incomingMessageText,
                                                    incomingMessage.incomingMessageMoodImage,
                                                    incomingMessage.chatRoomJid);
                                        }

                                        @Override
                                        public void onError(XMPPException exception) {
                                        }
                                    };

                            XMPPChatServer.loadVCard(incomingMessage.sender, callback);

                        } else {
                            // On a cache hit, the first cached contact is shown.
                            messageSender = cachedCollection.get(0);
                            SoldaviaApplication.popupMessagesIncoming(
                                    SoldaviaApplication.this.messageSender,
                                    incomingMessage.incomingMessageText,
                                    incomingMessage.incomingMessageMoodImage,
                                    incomingMessage.chatRoomJid);
                        }





                        final Context context = getInstance();

                        // Each incoming message starts the widget service with the unread count
                        // added as an extra.
                        Intent widgetUpdateIntent = new Intent(context, SoldaviaWidgetUpdateService.class);

                        SoldaviaWidgetProvider.addExtraUnreadMessagesCount(widgetUpdateIntent);

                        context.startService(widgetUpdateIntent);
                    }
                }
                break;

                // Applies only when a profile is cached, status bar notifications are on, the app
                // is in the background and the room's last update event has id 8. The newest
                // message not sent from the user's own full jid is then turned into a
                // notification.
                case 327682: {


                    Profile profile = ProfileDataSource.getInstance().getCachedProfile();

                    if (profile != null) {

                        boolean useStatusBarNotifications = CommonPreferenceWard.getInstance().useStatusBarNotifications();

                        if (useStatusBarNotifications) {

                            ChatRoom delta = (ChatRoom) object;
                            ChatRoom.UpdateEvent updateEvent = delta.getLastUpdateEvent();

                            final SoldaviaApplication ctx = getInstance();

                            if (updateEvent != null && ctx.isActivityBackground()
                                    && updateEvent.getEventId() == 8) {
                                @SuppressWarnings("unchecked")
                                Collection<ChatMessage> chatRoomMessages = (Collection<ChatMessage>) updateEvent.getEventObject();

                                if (chatRoomMessages != null) {
                                    ChatMessage lastChatMessage = null;
                                    // Starts at Long.MIN_VALUE so the first candidate always wins.
                                    // The strict > keeps the first of equal timestamps; for
                                    // example, timestamps 90, 95 and 95 from others pick the first
                                    // 95.
                                    long latestMsgTimestamp = Long.MIN_VALUE;
                                    for (ChatMessage message : chatRoomMessages) {
                                        String messageSender = message.getSender();
                                        if (profile.getFullJid().equals(messageSender)) {
                                            // Messages from the user's own full jid never trigger
                                            // a notification.
                                            continue;
                                        }
                                        if (message.getTimestamp() > latestMsgTimestamp) {
                                            latestMsgTimestamp = message.getTimestamp();
                                            lastChatMessage = message;
                                        }
                                    }
                                    if (lastChatMessage != null) {
                                        Message message = new Message();
                                        // When convertTo returns false, no notification is shown.
                                        if (lastChatMessage.convertTo(message)) {
                                            // Passing this listener makes dispatch call
                                            // handleNotificationMessage directly with 65538, so
                                            // the 65538 case above runs within this call instead
                                            // of through a new post.
                                            SoldaviaApplication.dispatchIncomingMessagesNotification(delta, message, this);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

                case 458753: {
                    // Removes the incoming-messages notification, id 65537.
                    SoldaviaApplication.cancelNotification(SoldaviaApplication.NOTIFICATION_ID_MESSAGES_INCOMING);
                } break;

                case 655361: {
                    // Posts for login and logout carry the Profile as their object.
                    onUserLogin((Profile) object);
                } break;

                case 655363: {
                    onUserLogout((Profile) object);
                } break;

                // The object is a JSON string. Only a payload with group_jid opens the invite
                // activity; a missing optional field becomes "", or "0" for rating. For example
                // {"group_jid":"room1"} gives the chat-room extra "room1/suproom". A JSONException
                // from parsing is ignored.
                case 1966081: {
                    try {
                        JSONObject obj = new JSONObject((String) object);
                        if (obj.has("group_jid")) {
                            final Context context = getInstance();

                            Intent openIvinteActivityIntent = new Intent(context, NewInviteNotificationActivity.class);
                            openIvinteActivityIntent.putExtra(NewInviteNotificationActivity.SUPCHAT_JID,obj.has("group_jid")?obj.getString("group_jid"):"");
                            openIvinteActivityIntent.putExtra(NewInviteNotificationActivity.SENDER_NAME_EXTRA,obj.has("title")?obj.getString("title"):"");
                            openIvinteActivityIntent.putExtra(NewInviteNotificationActivity.SUPCHAT_RATING, obj.has("rating")?obj.getString("rating"):"0");
                            openIvinteActivityIntent.putExtra(NewInviteNotificationActivity.SHOWRT_DESCRIPTION, obj.has("description")?obj.getString("description"):"");
                            openIvinteActivityIntent.putExtra(NewInviteNotificationActivity.SENDER_AVATAR_EXTRA,obj.has("admin_avatar")?obj.getString("admin_avatar"):"");
                            openIvinteActivityIntent.putExtra(NewInviteNotificationActivity.INCOMING_MESSAGE_TEXT_EXTRA, obj.has("text")?obj.getString("text"):"");
                            openIvinteActivityIntent.putExtra(NewInviteNotificationActivity.INCOMING_MESSAGE_MOOD_EXTRA,obj.has("group_avatar")?obj.getString("group_avatar"):"");
                            openIvinteActivityIntent.putExtra(MainActivity.CHAT_ROOM_TO_START_EXTRA, (obj.has("group_jid")?obj.getString("group_jid"):"")  + "/suproom");
                            // NEW_TASK is needed because startActivity is called from the
                            // application context rather than from an activity.
                            openIvinteActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openIvinteActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(openIvinteActivityIntent);
                        }

                    }catch (JSONException e) {
                        // malformed invite payload is ignored
                    }
                }
                break;
                default: {
                    // do nothing
                }
                break;
            }
        }
    };


    /**
     * Caches the ConnectivityManager on first use. Returns true when either the Wi-Fi or the
     * mobile network reports connected; other network types are not checked.
     */
    public boolean isOnline() {
        if(cm == null) cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo =  cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) {
            return true;
        }
        else
        {
            return  false;
        }
    }

    /**
     * True when Wi-Fi is connected or connecting and either the device has no mobile network info
     * or the mobile network reports available. For example, Wi-Fi connecting with no mobile info
     * gives true, and Wi-Fi down gives false whatever the mobile state. connectionClosed uses it
     * before deciding to disconnect Wi-Fi.
     */
    public boolean isWiFiActiveAndMobileAvailable() {
        if(cm == null) cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo =  cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if( wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
            if (mobileInfo != null) {
                return mobileInfo.isAvailable();
            } else {
                return true;
            }
        }
        else
        {
            return  false;
        }
    }
    /**
     * Filled lazily by isOnline and isWiFiActiveAndMobileAvailable.
     */
    private ConnectivityManager cm;

    /**
     * Reads the modification time of the APK's classes.dex entry and formats it as HH:mm:ss in the
     * default locale. Any exception, including a null entry, sets "Exception".
     */
    private void setBuildTime() {

        try {

            ApplicationInfo ai;
            ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();

            String s = new SimpleDateFormat( "HH:mm:ss", Locale.getDefault()).format(new java.util.Date(time));
            BuildVersion = s;
        }catch (Exception e) {
            BuildVersion = "Exception";
        }
    }

    /**
     * Order matters: the connection configuration is built before XMPPChatServer.init receives it,
     * and the observer is added only after init. The notification listener is registered before
     * the user's profile preferences are loaded. The wake lock that the connection callbacks use
     * is created last.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(this);

        SmackAndroid.init(this);

        // The server address serves as both host and service name, on the standard XMPP client
        // port 5222.
        AndroidConnectionConfiguration cc =
                new AndroidConnectionConfiguration(ApplicationConstants.serverAddress(), 5222, ApplicationConstants.serverAddress());

        cc.setDebuggerEnabled(false);

        NetworkTaskExecutor.initializeDefault();

        // The pending tasks agent is given the application object.
        PendingTasksManager.init(new PendingTasksAgent(this));

        XMPPChatServer.init(this, cc);

        XMPPChatServer.addObserver(applicationServerObserver);

        NotificationCenter.registerListener(applicationClient);

        // The contacts sync account's service listens for the session and contact events while it runs
        bindService(new Intent(this, GenericAccountService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, BIND_AUTO_CREATE);

        FileHelper.init(this);

        ImageCacheManager.init(new ImageLoaders(this));

        CommonPreferenceWard.init(this);

        // ProfileDataSource reads the secure "preferences_usr" store, the same store that
        // wipeSecurePreferences clears on logout.
        ProfileDataSource.getInstance().initSharedPreferences(getSecurePreferences());

        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);

        // Partial wake lock tagged with the class name; it keeps the CPU running with the screen
        // off while applicationServerObserver holds it between a successful open and a clean
        // close.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }

    PowerManager.WakeLock wakeLock;

    /**
     * Returns the folder named after the profile's short jid under the internal files directory,
     * creating it if it is absent. It returns null when mkdirs fails and throws an Error when a
     * plain file has that name.
     */
    @Nullable
    private File getUserFolder(@NonNull Profile profile) {

        File file = new File(this.getFilesDir(), XMPPHelper.getFilenameFromJid(profile.getShortJid()));

        if (file.exists()) {
            if (file.isFile()) {
                throw new Error("Cannot obtain user folder!");
            }
        } else if (!file.mkdirs()) {
            file = null;
        }

        return file;
    }

    @Nullable
    public File getCurrentUserFolder() {
        Profile profile = ProfileDataSource.getInstance().getCachedProfile();
        return profile == null ? null : getUserFolder(profile);
    }

    /**
     * Creates the named folder under the internal files directory when it is absent. It returns
     * the File whether or not mkdir succeeded, so callers check existence themselves.
     */
    @Nullable
    public File getAppDir(@NonNull String name) {

        File file = new File(getFilesDir(), name);

        if (!file.exists()) {
            file.mkdir();
        }

        return file;
    }

    @Nullable
    public File getCurrentUserDir(@NonNull String name) {

        File dir = new File(getCurrentUserFolder(), name);

        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    @Nullable
    public File getAppPublicDir() {

        File dir = null;

        if (!FileHelper.isExternalStorageAvailable()) {
            // ignore
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), "Soldavia");

            if (!dir.exists()) {
                dir.mkdir();
            }
        }

        return dir;
    }

    @Nullable
    public File getAppPublicDir(@NonNull String name) {

        File dir = null;

        if (!FileHelper.isExternalStorageAvailable()) {
            // ignore
        } else {
            dir = new File(getAppPublicDir(), name);

            if (!dir.exists()) {
                dir.mkdir();
            }
        }

        return dir;
    }

    /**
     * Maps each plain SharedPreferences object to its SecurePreferences wrapper, so repeated
     * secure requests for the same store reuse one wrapper instead of creating a new one each
     * time.
     */
    private final Map<Object, SharedPreferences> securePreferenceCache = new WeakHashMap<Object, SharedPreferences>();

    /**
     * With secureData, the plain store is wrapped in SecurePreferences, looked up or created under
     * the cache lock, so concurrent callers get the same wrapper. Without it, the plain store is
     * returned.
     */
    public SharedPreferences getSharedPreferences(String name, int mode, boolean secureData) {
        SharedPreferences preferences = super.getSharedPreferences(name, mode);

        if (secureData) {
            synchronized (securePreferenceCache) {
                SharedPreferences securePreferences = securePreferenceCache.get(preferences);
                if (securePreferences == null) {
                    securePreferences = new SecurePreferences(preferences);
                    securePreferenceCache.put(preferences, securePreferences);
                }
                preferences = securePreferences;
            }
        }

        return preferences;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return getSharedPreferences(name, mode, false);
    }

    @Deprecated
    public static SharedPreferences getSharedPreferences(String name) {
        return getInstance().getSharedPreferences(name, Context.MODE_PRIVATE, false);
    }

    /**
     * Private-mode store of the given name, wrapped in SecurePreferences.
     */
    public static SharedPreferences getSecurePreferences(String name) {
        return getInstance().getSharedPreferences(name, Context.MODE_PRIVATE, true);
    }
    
    /**
     * The default secure store, "preferences_usr".
     */
    public static SharedPreferences getSecurePreferences() {
        return getSecurePreferences("preferences_usr");
    }

    /**
     * Removes every key from the default secure store; apply writes in the background.
     */
    public static void wipeSecurePreferences() {
        getSecurePreferences().edit().clear().apply();
    }

    /**
     * Plain store "preferences_app". Logout resets only its contacts-sync and reminder keys, so
     * its other keys survive logout.
     */
    public static SharedPreferences getCommonPreferences() {
        return getInstance().getSharedPreferences("preferences_app", Context.MODE_PRIVATE);
    }

    /**
     * The first launch is detected by the key being absent, whatever its value; after
     * resetFirstLaunch writes it, this returns false.
     */
    public static boolean isFirstLaunch() {
        return !getCommonPreferences().contains("application::LaunchedBefore");
    }

    public static void resetFirstLaunch() {
        getCommonPreferences().edit().putBoolean("application::LaunchedBefore", true).apply();
    }

    /**
     * True selects the white icon used from API level 21 on, false the older icon.
     */
    private static int getNotificationIcon (boolean useWhiteIcon) {
        return useWhiteIcon ? R.mipmap.ic_push_white_android5 : R.drawable.ic_push_soldavia;
    }


    /**
     * From API level 21, the builder uses the white icon plus an accent color. An empty title
     * becomes the app name, and an empty message leaves the content text unset. Ongoing needs a
     * pending intent, and auto-cancel is forced on without one: pendingIntent null with ongoing
     * true and autoCancel false gives setOngoing(false) and setAutoCancel(true).
     */
    public static NotificationCompat.Builder buildNotification(
            String title, String message, PendingIntent pendingIntent, boolean ongoing, boolean autoCancel, int priority) {

        Context context = getInstance();

        boolean useWhiteIcon = Build.VERSION.SDK_INT >= 21;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(getNotificationIcon(useWhiteIcon));

        if (useWhiteIcon) {
            builder.setColor(context.getResources().getColor(R.color.material_deep_teal_500));
        }

        builder.setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);

        if (!TextUtils.isEmpty(message)) {
            builder.setContentText(message);
        }

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        builder.setOngoing(pendingIntent != null && ongoing).setAutoCancel(pendingIntent == null || autoCancel);

        // The priority is set only when the caller gave one other than the sentinel.
        if (priority != NOTIFICATION_PRIORITY_UNDEFINED) {
            builder.setPriority(priority);
        }

        return builder;
    }

    public static NotificationCompat.Builder buildNotification(
            String title, String message, PendingIntent pendingIntent, boolean ongoing, boolean autoCancel) {

        return buildNotification(title, message, pendingIntent, ongoing, autoCancel, NOTIFICATION_PRIORITY_UNDEFINED);
    }


    /**
     * Starts OrphanedNotificationsManager before each notify; cancelAllNotifications stops it
     * again. The notification passed in is returned unchanged.
     */
    private static Notification notifyThroughNotificationManager(Context context, int notificationID, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        OrphanedNotificationsManager.startService(context);
        notificationManager.notify(notificationID, notification);
        return notification;
    }

    /**
     * A non-zero count gives the "multiple" title, formatted with the count and the plural form
     * for that count; a count of 0 gives the single title with the plural form for 2. The text
     * names the user. CommonPreferenceWard.rigNotification adjusts the builder before it is built
     * and shown under id 65537.
     */
    public static Notification notifyMessagesIncoming(String username, int count, long when) {

        Context context = getInstance();

        boolean isMultiple = count != 0;

        String title = isMultiple ?
                context.getString(R.string.notification_title_incoming_messages_multiple,
                        count, context.getResources().getQuantityString(R.plurals.messages, count)) :
                context.getString(
                        R.string.notification_title_incoming_messages_single,
                        context.getResources().getQuantityString(R.plurals.messages, 2));

        String message = context.getString(R.string.notification_message_incoming_messages, username);

        // FLAG_UPDATE_CURRENT with the fixed request code means each new notification replaces the
        // extras of the previous PendingIntent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_MESSAGES_INCOMING,
                MainActivity.makeStartIntent(LoginActivity.makeStartIntent(context), 1),
                PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = buildNotification(title, message, pendingIntent, false, true);

        // -1 keeps the builder's default time.
        if (when != INCOMING_MESSAGE_LAST_WHEN_UNKNOWN) {
            builder.setWhen(when);
        }

        return notifyThroughNotificationManager(context, NOTIFICATION_ID_MESSAGES_INCOMING,
                CommonPreferenceWard.getInstance().rigNotification(builder).build());
    }

    /**
     * Passing null makes popups start a new activity again.
     */
    public static void setNewMessageDialog(NewMessageNotificationActivity dialogInstance) {
        newMessageNotificationDialog = dialogInstance;
    }

    /**
     * The display name falls back to the nickname when the full name is empty. The sender's phone,
     * avatar, message text, mood and room jid go into the intent extras.
     */
    public static void popupMessagesIncoming(Contact sender, String messageText, String mood, String chatRoom) {
        Context context = getInstance();

        String fullname = sender.getFullName();

        if (TextUtils.isEmpty(fullname)) {
            fullname = sender.getNickname();
        }

        Intent openMessageActivityIntent = new Intent(context, NewMessageNotificationActivity.class);
        openMessageActivityIntent.putExtra(NewMessageNotificationActivity.SENDER_NAME_EXTRA, fullname);
        openMessageActivityIntent.putExtra(NewMessageNotificationActivity.SENDER_PHONE_EXTRA, sender.getPhone());
        openMessageActivityIntent.putExtra(NewMessageNotificationActivity.SENDER_AVATAR_EXTRA, sender.getAvatarUri());
        openMessageActivityIntent.putExtra(NewMessageNotificationActivity.INCOMING_MESSAGE_TEXT_EXTRA, messageText);
        openMessageActivityIntent.putExtra(NewMessageNotificationActivity.INCOMING_MESSAGE_MOOD_EXTRA, mood);
        openMessageActivityIntent.putExtra(MainActivity.CHAT_ROOM_TO_START_EXTRA, chatRoom);
        openMessageActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openMessageActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // When a popup activity is registered, it receives the new intent through resetData
        // instead of a second activity being started.
        if (newMessageNotificationDialog == null) {
            context.startActivity(openMessageActivityIntent);
        } else {
            newMessageNotificationDialog.resetData(openMessageActivityIntent);
        }
    }

    /**
     * The text is the attachment string alone when total is 1 or less. Otherwise a format resource
     * takes the attachment string, index + 1 and total: index 0 of 3 gives the arguments
     * (attachment, 1, 3). Tapping opens MainActivity for the given room through the login start
     * intent.
     */
    private static NotificationCompat.Builder makeNotificationAttachmentInProgress(Context context, String chatRoomJid, int titleId, int index, int total) {

        String title = context.getString(titleId);


        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_ATTACHMENT_IN_PROCESS,
                MainActivity.makeStartIntent(LoginActivity.makeStartIntent(context), chatRoomJid),
                PendingIntent.FLAG_UPDATE_CURRENT);

        String attachment = context.getString(R.string.notification_message_attachment);

        String messageText = total > 1 ? context.getString(2131099985,
                attachment, index + 1, total) : attachment;

        NotificationCompat.Builder builder = buildNotification(title, messageText, pendingIntent, false, true);

        // Indeterminate progress at first; notifyAttachmentInProcess replaces it with a
        // determinate value.
        builder.setProgress(100, 100, true);

        return builder;
    }

    /**
     * Progress is out of 100. Every call uses id 65538, so an upload or download updates one
     * notification instead of stacking new ones; isUpload selects the title.
     */
    public static Notification notifyAttachmentInProcess(String chatRoomJid, int progress, int index, int total, boolean isUpload) {

        final SoldaviaApplication context = getInstance();

        NotificationCompat.Builder builder = makeNotificationAttachmentInProgress(context, chatRoomJid, isUpload ? R.string.notification_upload
                : R.string.notification_download, index, total);

        builder.setProgress(100, progress, false);

        return notifyThroughNotificationManager(context, NOTIFICATION_ID_ATTACHMENT_IN_PROCESS, builder.build());
    }

    public static void cancelNotification(int notificationId) {

        Context context = getInstance();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notificationId);
    }

    /**
     * Cancels every notification of the app and stops the orphaned-notifications service that
     * notifyThroughNotificationManager started.
     */
    public static void cancelAllNotifications() {

        Context context = getInstance();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();

        OrphanedNotificationsManager.stopService(context);
    }

    @Override
    public boolean isActivityBackground() {
        return TextUtils.isEmpty(activityVisible);
    }

    @Override
    public void activityResumed(String activityName) {
        activityVisible = activityName;
        topActivity = activityName;
    }

    @Override
    public void activityPaused(String activityName) {
        if (activityName.equals(activityVisible)) {
            activityVisible = null;
        }
    }

    @Override
    public String getTopActivity() {
        return topActivity;
    }

    /**
     * Casts BaseApplication's instance to this class.
     */
    public static SoldaviaApplication getInstance() {
        return (SoldaviaApplication) BaseApplication.getInstance();
    }

    public boolean isDeviceNumber(String number) {
        return number.equals(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());
    }

    /**
     * Looks up a drawable by name in this package; Resources.getIdentifier returns 0 when no such
     * drawable exists.
     */
    public int getDrawableIdentifier(String drawableName) {

        return getInstance().getResources().getIdentifier(
                drawableName, "drawable", getPackageName());
    }

    /**
     * Takes the count of rooms with unread events, subtracts 1 when substract_1 is true, then
     * clamps it to 0..99: a sum of 0 with the subtraction gives -1 and then 0, and a sum of 150
     * gives 99.
     */
    public static void updateBadgeAppIcon(boolean substract_1, Context context) {

        if (isBadgeSupported) {
            int badgeCount = substract_1 ? getChatRoomEventsCountSum() - 1 : getChatRoomEventsCountSum();
            badgeCount = badgeCount >= 0 ? badgeCount : 0;
            badgeCount = badgeCount >= 100 ? 99 : badgeCount;

            String logMessage = "Badge app icon ";
            try {
                me.leolin.shortcutbadger.ShortcutBadger.with(context).count(badgeCount);
                logMessage += "[created/updated] successfully.";
                logMessage += " badgeCount = " + badgeCount;
            } catch (Throwable e) {
                isBadgeSupported = false;
            }
        }
    }

    /**
     * Counts rooms, not messages. A room adds 1 when its state is not 1 and it holds at least one
     * message with deliveryState not 4 and senderType not 0. Rooms are grouped by conversation
     * type 0, 1 or 2, and the groups are summed: two type-0 rooms and one type-2 room give buckets
     * {0:2, 2:1}, and so 3.
     */
    private static int getChatRoomEventsCountSum() {

        Collection<ChatRoom> chatRooms = ChatRoomDataSource.getInstance().getCachedItems();

        final SparseArray<Ref<Integer>> eventsCount = new SparseArray<>();

        for (ChatRoom cr : chatRooms) {

            if ((cr.getState() != 1) && ListInserter.anyMatches(cr.getChatRoomMessages(), new Selector<ChatMessage>() {
                @Override
                public boolean select(ChatMessage message) {
                    return message != null && message.getDeliveryState() != 4 && message.getSenderType() != 0;
                }
            })) {
                // -999 marks a conversation type that is not counted
                int keyFastAccess = -999;
                switch (cr.getConversationType()) {
                    case 0: keyFastAccess = 0; break;
                    case 1: keyFastAccess = 1; break;
                    case 2: keyFastAccess = 2; break;
                }
                if (keyFastAccess != -999) {
                    incrementEventsCount(eventsCount, keyFastAccess);
                }
            }
        }

        int size = eventsCount.size();

        int eventsSum = 0;

        for (int i = 0; i < size; i++) {
            // Adds each bucket's counter; empty input gives 0.
            eventsSum += eventsCount.get(eventsCount.keyAt(i)).value;
        }

        return eventsSum;
    }

    /**
     * Creates the bucket's counter at 0 on first use, then increments it, so a type seen once ends
     * at 1.
     */
    private static void incrementEventsCount(final SparseArray<Ref<Integer>> eventsCountMap, int chatRoomType) {
        Ref<Integer> counter = eventsCountMap.get(chatRoomType);
        if (counter == null) {
            counter = new Ref<Integer>(0);
            eventsCountMap.put(chatRoomType, counter);
        }
        counter.value++;
    }

    /**
     * Persisted reload flag; it reads false until set.
     */
    public static void setDoReload(boolean value) {
        getCommonPreferences().edit().putBoolean("application::DoReload", value).apply();
    }

    public static boolean getDoReload() {
        return getCommonPreferences().getBoolean("application::DoReload", false);
    }

    /**
     * Reads true until set false; onUserLogout sets it true again.
     */
    public static void setShowRemindFillUserData(boolean value) {
        getCommonPreferences().edit().putBoolean("application::ShowRemindFillUserData", value).apply();
    }

    public static boolean getShowRemindFillUserData() {
        return getCommonPreferences().getBoolean("application::ShowRemindFillUserData", true);
    }

    /*
        Temporary main contact JID store.
     */
    private static String tempMainContactJID;

    /**
     * Held only in memory for the process; it is not persisted and is null until set.
     */
    public static String getTempMainContactJID() {
        return tempMainContactJID;
    }

    public  volatile boolean  isMySupsirvisesSynched = false;

    public static void setTempMainContactJID(String tempMainContactJID) {
        SoldaviaApplication.tempMainContactJID = tempMainContactJID;
    }


    /**
     * Stores a time in milliseconds under the key "application::SupStoreRefreshNeeded".
     */
    public static void setSupStoreLastTimeRefresh(long value) {
        getCommonPreferences().edit().putLong("application::SupStoreRefreshNeeded", value).apply();
    }

    public static long getSupStoreLastTimeRefresh() {
        return getCommonPreferences().getLong("application::SupStoreRefreshNeeded", 0L);
    }

    /**
     * True once at least one day (86,400,000 ms) has passed since the stored time. With nothing
     * stored, the default 0 makes it true.
     */
    public static boolean isSupStoreRefreshNeeded() {
        return System.currentTimeMillis() - getSupStoreLastTimeRefresh() >= TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    }

    /**
     * Added to XMPPChatServer in onCreate; handles packets and connection events.
     */
    private final XMPPChatServerObserver applicationServerObserver = new XMPPChatServerObserver() {
        @Override
        public void packetIncoming(Packet packet) {
            if (packet instanceof Session) {
                // A Session packet re-posts the current connection state.
                dispatchConnectionState(XMPPChatServer.getInstance().getConnectionState());
            } else if (packet instanceof Message) {
                Message message = (Message) packet;

                if (Message.Type.typing.equals(message.getType())) {
                    // Typing notices are posted as 327684 with the message as object and are not
                    // stored.
                    NotificationCenter.postNotification(327684, 0, 0, message);
                } else {
                    receiveMessage(message);
                }
            } else if (packet instanceof Presence && ((Presence) packet).isAvailable()) {
                // A room's presence (the answer to the app's own join aside, which has a status) from a room the app
                // doesn't hold tells of a membership, such as a request to join accepted by its owner: the room is loaded.
                MUCUser x = (MUCUser) packet.getExtension("x", XMPPChatServer.NAMESPACE_EXTENSION_MULTI_CHAT_USER);
                // Strips the resource: "room/nick" becomes "room".
                String roomJid = StringUtils.parseBareAddress(packet.getFrom());
                if (x != null && x.getStatus() == null && ChatRoomDataSource.getInstance().getCachedItem(roomJid) == null) {
                    ChatRoomDataSource.getInstance().addRoomOrMember(roomJid, Collections.singletonList(x.getItem()), false);
                }
            }
        }

        /**
         * A message to a cached room is stored in it, or, edited, takes the place of the held message
         * of its timestamp, and is acknowledged to its sender as delivered (a deleted message, a history
         * delete or a rename is applied to the room instead); a state message from a receiver marks
         * the stored message of the same timestamp.
         */
        private void receiveMessage(Message message) {
            ChatRoomDataSource rooms = ChatRoomDataSource.getInstance();
            // The bare part of the recipient: "room/res" gives "room"; a null recipient gives "".
            String roomJid = message.getTo() == null ? "" : message.getTo().split("/")[0];
            MessageExtension x = (MessageExtension) message.getExtension(MessageExtension.MESSAGE_EXTENSION_NAMESPACE);
            // A room's new name, type or logo, sent by a member (SetRoomNameTask, SetRoomTypeTask), updates the cached room.
            if (x != null && message.getBody() == null && rooms.getCachedItem(roomJid) != null) {
                Map<String, String> values = x.getAttributeValueMap();
                if (values.containsKey(MessageExtension.MESSAGE_EXTENSION_KEY_NAME)) {
                    rooms.onRoomNameUpdated(roomJid, values.get(MessageExtension.MESSAGE_EXTENSION_KEY_NAME));
                    return;
                } else if (values.containsKey(MessageExtension.MESSAGE_EXTENSION_KEY_ROOM_TYPE)) {
                    rooms.onRoomTypeUpdated(roomJid, values.get(MessageExtension.MESSAGE_EXTENSION_KEY_ROOM_TYPE));
                    return;
                } else if (values.containsKey(MessageExtension.MESSAGE_EXTENSION_KEY_ROOM_AVA)) {
                    rooms.onRoomAvaUpdated(roomJid, values.get(MessageExtension.MESSAGE_EXTENSION_KEY_ROOM_AVA));
                    return;
                }
            }
            // A message from the room's history (ChatMessage.isFromSyncHistory) has a body and the state "delivered".
            boolean fromHistory = message.getState() != null && message.getBody() != null;
            // Covers messages with no state and history messages, for rooms in the cache; anything
            // else goes on to the state handling below.
            if ((message.getState() == null || fromHistory) && rooms.getCachedItem(roomJid) != null) {
                // An empty map when there is no extension, so the key lookup below needs no null
                // check.
                Map<String, String> attrs = x == null ? new HashMap<String, String>() : x.getAttributeValueMap();
                if (Message.Type.deleted.equals(message.getType())) {
                    // Its sender deleted the message (MessageOptionsOnLongPressDialog); held messages match by timestamp.
                    rooms.removeMessage(roomJid, ItemsHelper.createChatMessageInstanceFrom(message));
                } else if (attrs.containsKey(MessageExtension.MESSAGE_EXTENSION_KEY_TO_TIMESTAMP)) {
                    // A member deleted the room's history (ChatMessagingFragmentPresenter.sendSyncDeleteMessage).
                    rooms.clearChatRoomHistory(roomJid, StringUtils.parseBareAddress(message.getFrom()));
                } else if (fromHistory) {
                    // History messages are stored with their delivery state unchanged, and no
                    // acknowledgement is sent.
                    rooms.addMessage(roomJid, message, ChatRoomDataSource.DO_NOT_CHANGE_DELIVERY_STATE);
                } else if (rooms.addMessage(roomJid, message, ChatMessage.DELIVERY_STATE_INCOMING)
                        // A text held already that comes again changed was edited by its sender (MessageOptionsOnLongPressDialog).
                        || Message.Type.groupchat.equals(message.getType()) && !isHeldAsIs(rooms.getCachedItem(roomJid), message)
                        && rooms.updateMessage(roomJid, message, ChatRoomDataSource.DO_NOT_CHANGE_DELIVERY_STATE)) {
                    // The acknowledgement goes out when addMessage reports true. It also goes out
                    // when addMessage reports false but a groupchat message's text differs from
                    // the held copy and updateMessage succeeds; when addMessage returns true, the
                    // edit check is skipped.
                    XMPPChatServer.sendPacket(XMPPChatServer.getUpdateStateMessage(message, ChatMessage.DeliveryState.delivered));
                }
                // Returning here keeps a room message from also being treated as a state report.
                return;
            }
            // A stateless message for a room not in the cache is dropped.
            if (message.getState() == null) {
                return;
            }
            // A state report marks, in every cached room, each message with the same timestamp not
            // sent by others. A state containing "read" sets read; any other state sets delivered.
            for (ChatRoom room : rooms.getCachedItems()) {
                // Iterates over a copy of the room's list rather than the live list while
                // updateMessage runs.
                for (ChatMessage sent : new ArrayList<ChatMessage>(room.getChatRoomMessages())) {
                    if (sent.getTimestamp() == message.getTimestamp() && sent.getSenderType() != ChatMessage.TYPE_THEIR) {
                        sent.setDeliveryState(message.getState().contains(ChatMessage.DeliveryState.read.name())
                                ? ChatMessage.DELIVERY_STATE_READ : ChatMessage.DELIVERY_STATE_DELIVERED);
                        rooms.updateMessage(room.getRoomJid(), sent);
                    }
                }
            }
        }

        /** Whether the room shows a message of the packet's timestamp with the packet's text. */
        private boolean isHeldAsIs(ChatRoom room, Message message) {
            // Scans a copy of the list; the first match on both timestamp and text returns true.
            for (ChatMessage held : new ArrayList<ChatMessage>(room.getChatRoomMessages())) {
                if (held.getTimestamp() == message.getTimestamp() && TextUtils.equals(held.getText(), message.getBody())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void packetOutgoing(Packet packet) {
        }

        @Override
        public void connectionOpened(Connection connection, Exception exc) {
            // A failed open does nothing here; the wake lock and the network record are updated
            // only on success.
            if (exc == null) {

                // The partial wake lock created in onCreate is acquired on a successful open when
                // not already held, and released on a clean close.
                if (!wakeLock.isHeld()) wakeLock.acquire();

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

                // Records the network that was active when the connection opened; getUsedNetwork
                // returns it.
                usedNetwork = connectivityManager.getActiveNetworkInfo();

                dispatchConnectionState(XMPPChatServer.getInstance().getConnectionState());

            }
        }

        @Override
        public void connectionClosed(Exception exc) {
            // A clean close clears every sync flag, stops forced reconnects and releases the wake
            // lock if it is held.
            if (exc == null) {

                isMySupsirvisesSynched = false;
                isMyRoomsSynchedFull = false;
                isMyMessagesSynced = false;
                isMyContactsSyncedFull = false;
                isMySupsirvisesSynchedFull = false;
                SessionManager.setForceReconnect(false);

                if (wakeLock.isHeld()) wakeLock.release();

            } else {

                // The ping in isOnlineFast blocks, so the check runs on a new thread. Wi-Fi is
                // disconnected only when Wi-Fi is up, mobile is available and the server does not
                // answer the ping.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isWiFiActiveAndMobileAvailable() && !isOnlineFast()) {
                            WifiManager wifiManager = (WifiManager) getSystemService(android.content.Context.WIFI_SERVICE);
                            wifiManager.disconnect();
                        }
                    }
                }).start();

                // After an error only the messages flag is cleared; the full-sync flags keep their
                // values, and the session is marked for a forced reconnect and offline mode.
                SessionManager.setForceReconnect(true);
                 isMyMessagesSynced = false;
                isOfflineMode = true;
            }

            // Both branches post the new connection state.
            dispatchConnectionState(XMPPChatServer.getInstance().getConnectionState());
        }

        @Override
        public void connectionRestored(Exception exc) {
            // The state is posted only for a restore without an error.
            if (exc == null) {
                dispatchConnectionState(XMPPChatServer.getInstance().getConnectionState());
            }
        }

        @Override
        public void reconnection(int time) {
        }

        @Override
        public void onServerError(String message, Exception exc) {
            String logMessage = String.format("%s failed because: %s", message, exc.getMessage());
        }

        @Override
        public void rosterEntriesChanged(int actionId, Collection<String> addresses) {
            // Roster changes reach the contacts: 1 added, 2 updated, 3 removed, as ContactDataSource.Action runs.
            ContactDataSource.getInstance().updateContactsAsync(addresses, ContactDataSource.Action.values()[actionId - 1]);
        }

        @Override
        public void rosterPresenceChanged(Presence presence) {
        }

        // Posts 65537 with the state in arg0 and 0 in arg1.
        private void dispatchConnectionState(int state) {
            NotificationCenter.postNotification(65537, state, 0);
        }
    };

    /**
     * Carries one incoming message from dispatchIncomingMessagesNotification to applicationClient.
     * The receiver drives the count query, the sender drives the username and contact lookup, and
     * the room jid is used by the popup.
     */
    public static class IncomingMessagesHolder {

        public final String sender;
        public final String receiver;
        public final long incomingMessageTimestamp;
        public final String incomingMessageText;
        public final String chatRoomJid;
        public final String incomingMessageMoodImage;

        public IncomingMessagesHolder(String sender, String receiver,
                long incomingMessageTimestamp, String incomingMessageText,
                String chatRoomJid, String incomingMessageMoodImage) {
            this.sender = sender;
            this.receiver = receiver;
            this.incomingMessageTimestamp = incomingMessageTimestamp;
            this.incomingMessageText = incomingMessageText;
            this.chatRoomJid = chatRoomJid;
            this.incomingMessageMoodImage = incomingMessageMoodImage;
        }
    }

    /**
     * Builds the image loader that ImageCacheManager asks for by id. Each call creates a new
     * ImageLoaderInstance and configures it with the matching display options.
     */
    public static final class ImageLoaders implements ImageCacheManager.ImageLoaderCallbacks {

        /**
         * cache loader ids
         */
        public static final int CACHE_AVATARS = 0;
        public static final int CACHE_MOODS = 1;
        public static final int CACHE_ATTACHMENT_THUMBNAILS = 2;
        public static final int CACHE_ATTACHMENTS = 3;

        private final Context context;

        ImageLoaders(Context context) {
            this.context = context;
        }

        /**
         * Avatars show the default avatar for an empty URI, while loading and on failure, and are
         * cached both in memory and on disk.
         */
        public static DisplayImageOptions.Builder getCacheAvatars = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.chat_list_v2_default_avatar)
                .showImageOnLoading(R.drawable.chat_list_v2_default_avatar)
                .showImageOnFail(R.drawable.chat_list_v2_default_avatar)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true);

        /**
         * Moods show the empty-mood image in the same three cases and are cached in memory only.
         */
        public static DisplayImageOptions.Builder getCacheMoods = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.ic_empty_mood)
                .showImageOnLoading(R.drawable.ic_empty_mood)
                .showImageOnFail(R.drawable.ic_empty_mood)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(false);

        /**
         * Full attachments are cached neither in memory nor on disk, and the view is not reset
         * before loading.
         */
        public static DisplayImageOptions.Builder getCacheAttachments = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(false);

        /**
         * Thumbnails are cached in memory and on disk.
         */
        public static DisplayImageOptions.Builder getCacheAttachmentThumbnails = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true);

        /**
         * Destroys the loader if it is already initialized, so init can run on it again.
         */
        private void checkInit(ImageLoader imageLoader) {
            if (imageLoader != null && imageLoader.isInited()) {
                imageLoader.destroy();
            }
        }

        /**
         * Each call gives a separate ImageLoader subclass instance instead of the library's shared
         * singleton, so the four caches keep their own configurations.
         */
        private ImageLoaderInstance newInstance() {
            return new ImageLoaderInstance(this);
        }

        /**
         * Avatars may use up to 25% of the memory-cache budget, with a single size per image in
         * memory, a square decoder and slow-network handling turned on.
         */
        private ImageLoader getCacheAvatars() {
            ImageLoader loader = newInstance();
            checkInit(loader);
            loader.init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(getCacheAvatars.build())
                    .imageDownloader(new AmazonAwareImageDownloader(context))
                    .imageDecoder(new SquareImageDecoder(false))
                    .imageDecoder(new SquareImageDecoder(false))
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheSizePercentage(25).build());
            loader.handleSlowNetwork(true);
            return loader;
        }

        /**
         * Moods use the same downloader with a 10% memory share and slow-network handling turned
         * on.
         */
        private ImageLoader getCacheMoods() {
            ImageLoader loader = newInstance();
            checkInit(loader);
            loader.init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(getCacheMoods.build())
                    .imageDownloader(new AmazonAwareImageDownloader(context))
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheSizePercentage(10).build());
            loader.handleSlowNetwork(true);
            return loader;
        }

        /**
         * The downloader ignores the URI and decodes the display call's extra as a Base64 string.
         * The extra must be a String, and Base64.decode throws IllegalArgumentException on bad
         * input.
         */
        private ImageLoader getCacheAttachmentThumbnails() {
            ImageLoader loader = newInstance();
            checkInit(loader);
            loader.init(new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(getCacheAttachmentThumbnails.build())
                    .imageDownloader(new ImageDownloader() {
                        @Override
                        public InputStream getStream(String imageUri, Object extra) {
                            return new ByteArrayInputStream(Base64.decode((String) extra, Base64.DEFAULT));
                        }
                    })
                    .denyCacheImageMultipleSizesInMemory().memoryCacheSizePercentage(10).build());
            loader.handleSlowNetwork(false);
            return loader;
        }

        /**
         * Attachments use the default downloader and options without caching, with slow-network
         * handling turned off.
         */
        private ImageLoader getCacheAttachments() {
            ImageLoader loader = newInstance();
            checkInit(loader);
            loader.init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(getCacheAttachments.build())
                    .denyCacheImageMultipleSizesInMemory()
                    .build());
            loader.handleSlowNetwork(false);
            return loader;
        }

        /**
         * Maps ids 0 to 3 to the four loaders; any other id throws an Error.
         */
        @Override
        public ImageLoader onCreateImageLoader(int id, Bundle extras) {
            switch (id) {
                case CACHE_AVATARS: return getCacheAvatars();
                case CACHE_MOODS: return getCacheMoods();
                case CACHE_ATTACHMENT_THUMBNAILS: return getCacheAttachmentThumbnails();
                case CACHE_ATTACHMENTS: return getCacheAttachments();
                default: {
                    throw new Error("Bad loader id!");
                }
            }
        }

        /**
         * Subclass with a back-reference to the factory that created it.
         */
        static class ImageLoaderInstance extends ImageLoader {

            final ImageLoaders imageLoaders;

            public ImageLoaderInstance(ImageLoaders imageLoaders) {
                this.imageLoaders = imageLoaders;
            }
        }
    }


}
