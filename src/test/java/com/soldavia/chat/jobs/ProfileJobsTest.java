/*
 * Robolectric tests that drive the app's own screens against an XMPP server started fresh for each
 * test, with the app logged in as "alice" and other accounts acting as her contacts over direct
 * Smack connections. setUp creates alice's account and logs the app in; user() opens further
 * accounts whose connections tearDown closes before stopping the server. Because the app works on
 * background threads, each check polls with waitFor until a result shows in a cache, the server, a
 * notification or a view, and the main looper is idled so posted UI work runs. The tests cover the
 * profile, contact profiles, contacts sync, notifications and the widget, invites, reconnection
 * after a network drop, and stored settings.
 */
package com.soldavia.chat.jobs;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.preferences.CommonPreferenceWard;
import com.soldavia.chat.components.providers.SoldaviaWidgetProvider;
import com.soldavia.chat.components.services.SoldaviaWidgetUpdateService;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.constants.XMPPConstants;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.ContactsProviderStandIn;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.NewInviteNotificationActivity;
import com.soldavia.chat.ui.activities.NewMessageNotificationActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.activities.SettingActivity;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.haibison.android.lockpattern.widget.LockPatternView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Profiles, settings, notifications, widget, connectivity and the sync account, logged in through the app. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server instance.
     */
    private StandInServer server;
    /**
     * Holds every connection the test opens itself so tearDown can close them; being
     * copy-on-write, iterating it cannot throw ConcurrentModificationException even if another
     * thread adds to it.
     */
    private final List<XMPPConnection> connections = new CopyOnWriteArrayList<XMPPConnection>();

    /**
     * Registers a new account on the server, logs it in and records the connection so tearDown
     * disconnects it.
     */
    private XMPPConnection user(String name) throws Exception {
        XMPPConnection connection = StandIn.registerAndLogin(server, name);
        connections.add(connection);
        return connection;
    }

    /**
     * The account must exist before the app can log in, so it is registered first; that direct
     * connection is dropped at once, leaving the app's session as alice's only one.
     */
    @Before
    public void setUp() throws Exception {
        server = StandIn.startForApp();
        StandIn.registerAndLogin(server, "alice").disconnect();
        StandIn.logInApp("alice");
    }

    /**
     * JUnit runs this even when the test fails, so a failed test still releases its connections
     * and the server.
     */
    @After
    public void tearDown() {
        // The test's own connections close before the server stops, so their closing reaches no later test.
        for (XMPPConnection connection : connections) {
            connection.disconnect();
        }
        server.stop();
    }

    /** Whether the entry no longer holds the given half of a friendship (to: subscribed to them; from: they to us). */
    private static boolean lost(RosterEntry entry, RosterPacket.ItemType half) {
        // && binds tighter than ||, so null short-circuits before getType; with half "to", type to
        // or both keeps the half (false), while type from, none or a null entry gives true.
        return entry == null || entry.getType() != half && entry.getType() != RosterPacket.ItemType.both;
    }

    @Test
    public void ownNameAvatarAndFacebookLinkAreSeenByAFriend() throws Exception {
        // Checks the settings screen end to end: unlinked icons, two avatar uploads, a new name
        // and a Facebook link, each as seen by the contact bob.
        XMPPConnection bob = user("bob");
        List<Presence> received = new CopyOnWriteArrayList<Presence>();
        // The filter passes only Presence packets, so the cast holds; the avatar waits below count
        // the avatar_changed presences in this list.
        bob.addPacketListener(packet -> received.add((Presence) packet), new PacketTypeFilter(Presence.class));
        // Bob asks for alice's presence before the settings screen opens, so later presences from
        // the app are addressed to a subscriber.
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo("alice@" + bob.getServiceName());
        bob.sendPacket(subscribe);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One second of virtual time lets delayed main-thread work from the screen's setup run
        // before its icons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Before any account is linked, the four networks show their unlinked icons.
        int[][] icons = {{R.id.imLoginFacebook, R.drawable.icon_blue_facebook_gray}, {R.id.imLoginLinkedIn, R.drawable.icon_blue_linkedin_gray},
                {R.id.imLoginTwitter, R.drawable.icon_blue_twitter_gray}, {R.id.imLoginGooglePlus, R.drawable.icon_blue_gmail_gray}};
        // Each pair is a view id and the drawable resource it must have been created from.
        for (int[] icon : icons) {
            assertEquals(icon[1], shadowOf(((ImageView) settings.findViewById(icon[0])).getDrawable()).getCreatedFromResId());
        }

        // The avatar: picked in the gallery, prepared, uploaded to the file server and announced.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        // A real 40x40 JPEG at quality 90 in the cache dir, so the picked URI points at a readable
        // image.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String avatar = null;
        // before and upload are per-pass copies the lambda can capture; on pass 0 the wait needs
        // one avatar_changed and any non-null URI, on pass 1 two presences and a URI other than
        // the first.
        for (int i = 0; i < 2; i++) { // a second picture replaces the first
            String before = avatar;
            int upload = i;
            // The click starts a picker for a result; receiveResult answers it with the file's URI
            // as if the user chose it.
            settings.findViewById(R.id.avatar).performClick();
            shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture)));
            Thread.sleep(1000); // the server answers the upload's preparation before the screen's next frame
            // waitFor returns the URI only once all three hold: enough presences, a changed cached
            // URI and the progress bar hidden; until then the lambda yields null.
            avatar = waitFor(() -> received.stream().filter(p -> p.getType() == Presence.Type.avatar_changed).count() > upload
                    && !Objects.equals(before, ProfileDataSource.getInstance().getCachedProfile().getAvatarUri())
                    && !settings.findViewById(R.id.progressBar).isShown() ? ProfileDataSource.getInstance().getCachedProfile().getAvatarUri() : null);
        }
        // The avatar URI is a URL on the file server; a 200 on fetching it shows the upload is
        // stored there.
        assertEquals(200, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());

        // The name, and Facebook linked through its sign-in.
        ((EditText) settings.findViewById(R.id.etName)).setText("Alicia");
        // The Facebook icon opens a dialog whose view is an EditText for the account id.
        settings.findViewById(R.id.imLoginFacebook).performClick();
        AlertDialog facebook = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(facebook).getView()).setText("4242");
        facebook.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, after which the icon shows the linked
        // drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_social_facebook_linked,
                shadowOf(((ImageView) settings.findViewById(R.id.imLoginFacebook)).getDrawable()).getCreatedFromResId());
        settings.findViewById(R.id.saveButton).performClick();
        // The form changes the cached profile at once; the friend sees the vCard once it is written to the server.
        VCard card = waitFor(() -> {
            // Each poll loads alice's vCard fresh from the server through bob's connection and
            // returns it only once the new first name is there.
            VCard written = new VCard();
            written.load(bob, "alice@" + bob.getServiceName());
            return "Alicia".equals(written.getField(XMPPConstants.User.FIRST)) ? written : null;
        });
        assertEquals(avatar, card.getField(XMPPConstants.User.AVATAR));
        assertEquals("https://www.facebook.com/4242", card.getField(XMPPConstants.User.FACEBOOK));
    }

    /** An account that saved no profile shows what it registered: the own name and phone, a friend's name and phone. */
    @Test
    public void registeredNamesAndPhonesShow() throws Exception {
        // Not bob: the dialog that the app caches would outlive this test into the background message test.
        XMPPConnection carol = user("carol");
        // Carol adding alice to her roster is what makes the app cache carol as a contact, which
        // the wait below checks.
        String carolJid = "carol@" + carol.getServiceName();
        carol.getRoster().createEntry("alice@" + carol.getServiceName(), "alice", null);
        waitFor(() -> ContactDataSource.getInstance().getCachedItem(carolJid) != null);
        // The main screen's title joins the own registered name and phone with a newline.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice\n" + StandIn.phone("alice"), ((TextView) main.findViewById(R.id.title)).getText().toString());
        MultipurposeActivity.startChatWithFriends(main, false);
        // The picker is built from the intent MainActivity started, so it gets the same extras.
        Activity picker = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        // The adapter fills asynchronously; carol is alice's only contact, so the list must settle
        // at one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("carol", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The dialog started from the picker takes the friend's phone as its title.
        list.performItemClick(row, 0, 0);
        // The room JID is built the same way the app names a two-person dialog: the generated name
        // for both bare JIDs, then "@" and the second server address.
        String roomJid = ChatRoom.generateDialogName("alice@" + carol.getServiceName(), carolJid) + "@" + ApplicationConstants.secondServerAddress();
        ChatRoom dialog = waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(roomJid));
        assertEquals(StandIn.phone("carol"), dialog.getDisplayName());
    }

    @Test
    public void passwordChangedInSettingsLogsIn() throws Exception {
        // Opens settings as the logged-in alice; one second of virtual time lets the screen finish
        // loading.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.changePassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.change_password_dialog_current_password)).setText("secret");
        ((EditText) dialog.findViewById(R.id.change_password_dialog_password)).setText("secret22");
        ((EditText) dialog.findViewById(R.id.change_password_dialog_password_confirmation)).setText("secret22");
        // android.R.id.button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        // The app stores the new password under "currentUser::Password" only after the change, so
        // this wait ends once it is done.
        waitFor(() -> "secret22".equals(SoldaviaApplication.getSecurePreferences().getString("currentUser::Password", null)));
        XMPPConnection alice = StandIn.connect(server);
        connections.add(alice);
        // A separate login with the new password proves the server took it; Smack's login throws
        // on failure, which fails the test.
        alice.login("alice", "secret22", "check");
    }

    @Test
    public void contactProfileShowsSharedFieldsAndAddsFriend() throws Exception {
        XMPPConnection bob = user("bob");
        VCard card = new VCard();
        // Bob's own card, saved under his connection, with his email shared at the second option
        // of the settings' array.
        card.setField(XMPPConstants.User.FIRST, "Bob");
        card.setField(XMPPConstants.User.EMAIL, "bob@example.com");
        // Shared with friends only, as the settings offer it.
        card.setField(XMPPConstants.User.EMAIL_SHARE_OPTION,
                RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.email_share_options)[1]);
        card.save(bob);
        List<Presence> received = new CopyOnWriteArrayList<Presence>();
        bob.addPacketListener(packet -> received.add((Presence) packet), new PacketTypeFilter(Presence.class));
        String bobJid = "bob@" + bob.getServiceName();
        // The profile screen is opened through its own start intent for bob's JID, as the app
        // would open it.
        ProfileInfoActivity info = Robolectric.buildActivity(ProfileInfoActivity.class,
                ProfileInfoActivity.makeStartIntent(RuntimeEnvironment.getApplication(), bobJid)).setup().get();
        TextView name = info.findViewById(R.id.etName);
        waitFor(() -> "Bob".contentEquals(name.getText()));
        // Not yet friends, so the friends-only email shows as "-", and only the add button is
        // offered since no request from bob is pending.
        assertEquals("-", ((TextView) info.findViewById(R.id.etEmail)).getText().toString());
        assertTrue(info.findViewById(R.id.lladdToFriends).isShown() && !info.findViewById(R.id.llAcceptRequest).isShown());
        info.findViewById(R.id.lladdToFriends).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The confirmed add sends bob a subscribe, which the listener records.
        waitFor(() -> received.stream().anyMatch(p -> p.getType() == Presence.Type.subscribe));
        XMPPConnection alice = StandIn.connect(server);
        connections.add(alice);
        // A second login as alice reads her roster from the server, which must now hold bob.
        alice.login("alice", "secret", "check");
        assertTrue(alice.getRoster().getEntry(bobJid) != null);

        // Bob answers with a request of his own, which makes them friends; then Alice removes him on his profile.
        Presence answer = new Presence(Presence.Type.subscribe);
        answer.setTo("alice@" + bob.getServiceName());
        bob.sendPacket(answer);
        // The screen switches to the remove and message actions once the friendship is in place,
        // and the shared email becomes visible.
        waitFor(() -> info.findViewById(R.id.llRemoveFriend).isShown() && info.findViewById(R.id.llMessageFriend).isShown());
        assertEquals("bob@example.com", ((TextView) info.findViewById(R.id.etEmail)).getText().toString());
        info.findViewById(R.id.llRemoveFriend).performClick();
        // Confirms the removal in the dialog the click opened.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The app's unsubscribe goes out once the contact is erased (the next test's app drops a task still queued).
        waitFor(() -> received.stream().anyMatch(p -> p.getType() == Presence.Type.unsubscribe)
                && lost(alice.getRoster().getEntry(bobJid), RosterPacket.ItemType.to)
                && lost(bob.getRoster().getEntry(alice.getUser().split("/")[0]), RosterPacket.ItemType.from));
    }

    @Test
    public void syncAccountAddsAFriendsPhoneToTheContacts() throws Exception {
        // The app's contact writes go to ContactsProviderStandIn registered under the Contacts
        // authority, so the test can query what was written.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        XMPPConnection bob = user("bob");
        VCard card = new VCard();
        card.setField(XMPPConstants.User.FIRST, "Bob");
        card.setField(XMPPConstants.User.PHONE, "+15550100");
        // Bob's phone is in his vCard, which the app reads when alice adds him.
        card.save(bob);
        ProfileInfoActivity info = Robolectric.buildActivity(ProfileInfoActivity.class,
                ProfileInfoActivity.makeStartIntent(RuntimeEnvironment.getApplication(), "bob@" + bob.getServiceName())).setup().get();
        waitFor(() -> "Bob".contentEquals(((TextView) info.findViewById(R.id.etName)).getText()));
        info.findViewById(R.id.lladdToFriends).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Each poll opens and closes a cursor over phone rows whose number equals bob's; exactly
        // one row means the phone was added once.
        waitFor(() -> {
            try (Cursor phones = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null, ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.DATA1 + "=?",
                    new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+15550100"}, null)) {
                return phones.getCount() == 1;
            }
        });
    }

    @Test
    public void backgroundMessageNotifiesAndWidgetCounts() throws Exception {
        XMPPConnection bob = user("bob");
        // The dialog JID is computed as the app computes it, so the room written below is the one
        // the message lands in.
        String roomJid = ChatRoom.generateDialogName("alice@" + bob.getServiceName(), "bob@" + bob.getServiceName())
                + "@" + ApplicationConstants.secondServerAddress();
        ChatRoom room = new ChatRoom();
        room.setRoomJid(roomJid);
        room.getChatRoomMembers().add(new ChatRoomMember(roomJid, "bob@" + bob.getServiceName()));
        // Writing the room into the app's cache makes the app know the room and its member bob
        // before any message arrives.
        ChatRoomDataSource.getInstance().writeItems(Collections.singletonList(room), null);
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(roomJid) != null);
        // An available presence sent to the room JID is bob joining it, so his groupchat message
        // is accepted.
        Presence join = new Presence(Presence.Type.available);
        join.setTo(roomJid);
        bob.sendPacket(join);
        Message message = new Message(roomJid, Message.Type.groupchat);
        message.setBody("hi alice");
        message.setTimestamp(System.currentTimeMillis());
        bob.sendPacket(message);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The incoming-messages notification appears only after the app handles the message with
        // no screen of its own in front.
        waitFor(() -> shadowOf(notifications).getNotification(SoldaviaApplication.NOTIFICATION_ID_MESSAGES_INCOMING) != null);
        // The title counts one message and the text names the sender bob.
        assertEquals("1 new message", shadowOf(notifications).getNotification(SoldaviaApplication.NOTIFICATION_ID_MESSAGES_INCOMING)
                .extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Notification message incoming messages from bob", shadowOf(notifications)
                .getNotification(SoldaviaApplication.NOTIFICATION_ID_MESSAGES_INCOMING).extras.getString(Notification.EXTRA_TEXT));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent popup = waitFor(app::getNextStartedActivity); // once the sender's vCard is in
        // The popup carries the message body in its extra.
        assertEquals(NewMessageNotificationActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("hi alice", popup.getStringExtra(NewMessageNotificationActivity.INCOMING_MESSAGE_TEXT_EXTRA));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Creating the widget runs its provider, which starts update services; the loop runs each
        // queued command until none are left, so the widget's views are set.
        int widget = widgets.createWidget(SoldaviaWidgetProvider.class, R.layout.ch_launcher_widget);
        Intent update;
        while ((update = app.getNextStartedService()) != null) {
            Robolectric.buildService(SoldaviaWidgetUpdateService.class, update).create().startCommand(0, 1);
        }
        TextView count = widgets.getViewFor(widget).findViewById(R.id.widget_talks_count);
        // One room with an unread message, so the talk count is 1.
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void supChatInviteOpensThePopupWhichLeadsToTheRoom() throws Exception {
        // The invite comes as a push, whose receiver is not in the code; here its event is posted as it would be.
        NotificationCenter.postNotification(ApplicationConstants.NOTIFICATION_INVITE_REQUESTE_SUPSTORE,
                "{\"group_jid\":\"club@sup.example\",\"title\":\"Club\",\"rating\":\"4\",\"text\":\"join us\"}");
        // peekNextStartedActivity does not consume the intent, so it can be taken and checked
        // after the wait.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent invite = app.getNextStartedActivity();
        assertEquals(NewInviteNotificationActivity.class.getName(), invite.getComponent().getClassName());
        // The popup built from that intent shows the invite's title and text from the posted JSON.
        NewInviteNotificationActivity popup = Robolectric.buildActivity(NewInviteNotificationActivity.class, invite).setup().get();
        assertEquals("Club", ((TextView) popup.findViewById(R.id.tvContactName)).getText().toString());
        assertEquals("join us", ((TextView) popup.findViewById(R.id.tvMessageText)).getText().toString());
        popup.findViewById(R.id.bReply).performClick();
        // Replying leads to the main screen with the group JID plus "/suproom" as the room to
        // open.
        assertEquals("club@sup.example/suproom", shadowOf(popup).getNextStartedActivity().getStringExtra(MainActivity.CHAT_ROOM_TO_START_EXTRA));
    }

    /** The logged-in app's connection once the login's own follow-up tasks have ended. */
    private static XMPPConnection settledConnection() throws Exception {
        // Real time lets the login's background threads finish; then three seconds of virtual time
        // run the main thread's delayed work.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // As with no network, no task of the app reaches the (still reachable) server until the receiver's login.
        XMPPChatServer.lockServer();
        // The connection the app itself uses, which the network tests cut.
        return XMPPChatServer.getInstance().getConnection();
    }

    /** The network drops the socket, the app goes offline; the network returns and the app is back online. */
    private static void dropAndRegainTheNetwork(XMPPConnection connection) throws Exception {
        // Closing Smack's private socket from under it breaks the reading thread as a lost network
        // would.
        Field socket = XMPPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(connection)).close();
        // The app must notice the drop on its own before the network comes back.
        waitFor(() -> SoldaviaApplication.isOfflineMode() && !XMPPChatServer.isConnectionUsable());
        // The connectivity broadcast reaches the app's receiver, which is what tries to log back
        // in.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> XMPPChatServer.isConnectionUsable() && !SoldaviaApplication.isOfflineMode());
    }

    @Test
    public void lostConnectionLogsBackInWhenTheNetworkReturns() throws Exception {
        // The connection is taken only once the app has settled, so no login task of its own is
        // still running.
        XMPPConnection connection = settledConnection();
        // Smack's own reconnection is off, so only the receiver can log back in.
        Method configuration = Connection.class.getDeclaredMethod("getConfiguration");
        configuration.setAccessible(true);
        ((ConnectionConfiguration) configuration.invoke(connection)).setReconnectionAllowed(false);
        dropAndRegainTheNetwork(connection);
    }

    @Test
    public void networkReturningWhileSmackReconnectsEndsOfflineMode() throws Exception {
        // Covers the race where Smack logs back in between the receiver's attempts; offline mode
        // must still end.
        XMPPConnection connection = settledConnection();
        // Smack's reconnection manager logs the connection in by itself 12 s after the drop: after the receiver's
        // first check (8 s after the network returns) has failed to log in, before its retry.
        Field listeners = Connection.class.getDeclaredField("connectionListeners");
        listeners.setAccessible(true);
        // Sets the delay on each ReconnectionManager found among the connection's listeners.
        for (Object listener : (Iterable<?>) listeners.get(connection)) {
            if (listener instanceof ReconnectionManager) {
                Field delay = ReconnectionManager.class.getDeclaredField("randomBase");
                delay.setAccessible(true);
                delay.set(listener, 12);
            }
        }
        dropAndRegainTheNetwork(connection);
    }

    @Test
    public void commonSettingIsStored() throws Exception {
        // The controller is kept so the screen can be recreated later in the test.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View silence = settings.findViewById(R.id.sSilence);
        ViewGroup page = (ViewGroup) silence.getParent();
        // The label is the view just before the switch in the same parent.
        assertEquals(settings.getString(R.string.text_button_settings_silence),
                ((TextView) page.getChildAt(page.indexOfChild(silence) - 1)).getText().toString());
        silence.performClick();
        // Turning on silence also turns off status-bar notifications.
        waitFor(() -> CommonPreferenceWard.getInstance().isSilent());
        assertTrue(!CommonPreferenceWard.getInstance().useStatusBarNotifications());

        // A new lock pattern, drawn twice and then cancelled, is not kept.
        String lockKey = settings.getString(R.string.lock_pattern_key);
        settings.findViewById(R.id.bGraphicalPassword).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        LockPatternView pattern = lock.findViewById(R.id.alp_42447968_lock_pattern_view);
        // The pattern is drawn, confirmed, drawn again and then cancelled, so no new key may be
        // stored.
        ChatSecurityJobsTest.draw(pattern, 0, 1, 2, 5, 8);
        lock.findViewById(R.id.alp_42447968_button_confirm).performClick();
        ChatSecurityJobsTest.draw(pattern, 0, 1, 2, 5, 8);
        lock.findViewById(R.id.alp_42447968_button_cancel).performClick();
        assertTrue(!SoldaviaApplication.getSecurePreferences().contains(lockKey));

        // A stored pattern is asked for first, and it stays when its change is cancelled.
        SoldaviaApplication.getSecurePreferences().edit().putString(lockKey, "01258").commit();
        settings.findViewById(R.id.bGraphicalPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatSecurityJobsTest.draw(ShadowDialog.getLatestDialog().findViewById(R.id.alp_42447968_lock_pattern_view), 0, 1, 2, 5, 8);
        ShadowDialog.getLatestDialog().findViewById(R.id.alp_42447968_button_cancel).performClick();
        // Cancelling the change leaves the stored value untouched.
        assertEquals("01258", SoldaviaApplication.getSecurePreferences().getString(lockKey, null));

        // Turned, the screen is made anew and still takes a scanned QR code.
        SettingActivity turned = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        turned.findViewById(R.id.bQr).performClick();
        Intent scan = shadowOf(turned).getNextStartedActivityForResult().intent;
        String qrKey = turned.getString(R.string.key_qr_code);
        // The scanner's result extra is stored in the secure preferences under the same key.
        shadowOf(turned).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(qrKey, "boat-7"));
        assertEquals("boat-7", SoldaviaApplication.getSecurePreferences().getString(qrKey, null));
    }
}
