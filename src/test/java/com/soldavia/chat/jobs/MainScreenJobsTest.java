/*
 * Exercises the main screen and the screens it opens under Robolectric, with alice logged into the
 * app through StandIn.logInApp before each test, against a server started for that test. Other
 * accounts are registered on the same server as separate Smack connections. Acting as bob, carol
 * or a sup service, they send roster entries, presences or messages, and their listeners record
 * what the app sends them. Tests click tabs, popup entries and dialog buttons, then read list
 * adapters, started intents, toasts and the data sources' caches, going through waitFor wherever
 * the app works in the background. tearDown logs the app out, closes the other connections and
 * stops the server, in that order.
 */
package com.soldavia.chat.jobs;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.constants.XMPPConstants;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.LoginActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.dialogs.ChatRoomActionsDialog;
import com.soldavia.chat.ui.fragments.AboutFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationAddressBookFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationConversationsFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationDashboardFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationInvitesRequestesFragment;
import com.soldavia.chat.ui.fragments.FineNavigationAddressBookFriendsFragment;
import com.soldavia.chat.ui.fragments.FineNavigationAddressBookSearchFragment;
import com.soldavia.chat.ui.fragments.FineNavigationConversationsSupportFriendsFragment;
import com.soldavia.chat.ui.fragments.FineNavigationInvitesRequestsFriendsLobbyFragment;
import com.soldavia.chat.ui.fragments.PrivacyPolicyFragment;
import com.soldavia.chat.ui.fragments.TermsOfUseFragment;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The main screen and its tabs, after a log in through the app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Started in setUp; stopped in tearDown's finally block, so it is stopped even when the log
     * out or a disconnect throws.
     */
    private StandInServer server;
    /** The other accounts' connections, closed after the app logs out (else they reconnect to the next test's server). */
    private final List<XMPPConnection> others = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.startForApp();
        // alice is registered and logged in directly once, that session closed, then logged in
        // through the app; each test starts from that logged-in app.
        StandIn.registerAndLogin(server, "alice").disconnect();
        StandIn.logInApp("alice");
    }

    @After
    public void tearDown() throws Exception {
        // Logged out, the app forgets the account's data before the next test's log in.
        try {
            // The log out comes before the other connections close, as the field's comment
            // requires.
            logOut();
            for (XMPPConnection other : others) {
                other.disconnect();
            }
        } finally {
            server.stop();
        }
    }

    private static void logOut() throws Exception {
        // Returns only once the app's connection is no longer usable and its database has been
        // dropped; changedPasswordLogsIn also calls this mid-test before logging in again.
        SessionManager.logout(RuntimeEnvironment.getApplication());
        waitFor(() -> !XMPPChatServer.isConnectionUsable() && SoldaviaApplication.getInstance().getActualDatabase() == null);
    }

    /**
     * An empty people search is refused; searching finds bob, and inviting him opens the chat with him and puts alice's
     * request on his roster. A request made the same way by carol waits in alice's invites tab; accepting it makes them
     * friends on both rosters.
     */
    @Test
    public void addedContactShowsInAddressBook() throws Exception {
        XMPPConnection bob = StandIn.registerAndLogin(server, "bob");
        others.add(bob);
        // host is "@" plus the server's service name, and each jid below is built from it, so they
        // match the rosters' entries.
        String host = "@" + bob.getServiceName();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_address_book).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The search page is read from the current tab's child fragments; a search with the field
        // empty is refused by toast and starts no result screen.
        View search = page(main, FineNavigationAddressBookSearchFragment.class).getView();
        search.findViewById(R.id.bSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.enter_any_filter), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        ((EditText) search.findViewById(R.id.etSoldaviaProfile)).setText("bob");
        search.findViewById(R.id.bSearch).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The search only records the start of MultipurposeActivity; the test builds that activity
        // from the recorded intent.
        Activity results = Robolectric.buildActivity(MultipurposeActivity.class, started).setup().get();
        ListView list = results.findViewById(R.id.listView);
        // Results load in the background; the wait is for exactly one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.search_invite).performClick();
        // Inviting from the row asks for confirmation; its positive button sends the request.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The chat screen is started through the application rather than the results activity, so
        // it is read from the application's shadow.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // bob is cached as a contact under his bare jid by the time the chat starts.
        assertEquals(1, ContactDataSource.getInstance().getCachedItems(Collections.singletonList("bob" + host)).size());
        waitFor(() -> bob.getRoster().getEntry("alice" + host) != null
                && bob.getRoster().getEntry("alice" + host).getType() == RosterPacket.ItemType.from);

        // Carol asks alice as the app asks (a roster entry, then a subscribe); alice accepts in her invites tab.
        XMPPConnection carol = StandIn.registerAndLogin(server, "carol");
        others.add(carol);
        carol.getRoster().createEntry("alice" + host, "alice", null);
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo("alice" + host);
        carol.sendPacket(request);
        // The app knows of carol's request once ContactDataSource has cached her contact.
        waitFor(() -> ContactDataSource.getInstance().getCachedItem("carol" + host) != null);
        main.findViewById(R.id.tab_invites_requestes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lobby = page(main, FineNavigationInvitesRequestsFriendsLobbyFragment.class).getView().findViewById(R.id.listView);
        // The wait is for exactly four rows before carol's row is looked for; any other count
        // keeps the test waiting.
        waitFor(() -> lobby.getAdapter() != null && lobby.getAdapter().getCount() == 4);
        View row = null;
        // Rows are matched by the full jid's "carol@" prefix; if none matches, row stays null and
        // the click below throws.
        for (int i = 0; i < lobby.getAdapter().getCount() && row == null; i++) {
            Object item = ((ListRow<?>) lobby.getAdapter().getItem(i)).getData();
            if (item instanceof Contact && ((Contact) item).getFullJid().startsWith("carol@")) {
                row = lobby.getAdapter().getView(i, null, lobby);
            }
        }
        row.findViewById(R.id.p_custom_list_action_accept).performClick();
        // The prompt by its title: the main screen may show its profile reminder as well.
        String prompt = main.getString(R.string.dialog_invite_accept,
                ContactDataSource.getInstance().getCachedItem("carol" + host).getDisplayName());
        // getShownDialogs also holds dialogs shown earlier, so only showing ones whose title
        // equals the prompt are kept; findFirst().get() throws if none matches.
        ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(android.R.id.title) != null
                && prompt.equals(((TextView) d.findViewById(android.R.id.title)).getText().toString())).findFirst().get()
                .findViewById(android.R.id.button1).performClick();
        // Accepted means both sides agree: the app's cached subscription reads "both", and carol's
        // roster lists alice as both.
        waitFor(() -> "both".equals(ContactDataSource.getInstance().getCachedItem("carol" + host).getSubscription())
                && carol.getRoster().getEntry("alice" + host).getType() == RosterPacket.ItemType.both);
    }

    /** The page of the given class among the pages of the main screen's current tab. */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) throws Exception {
        // The tab fragment is read once; its child fragments are polled until one of the type has
        // a view, then the first of that type is returned.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
        waitFor(() -> tab.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(tab.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Alice starts dialogs with bob and carol: the conversations list shows both; hiding one removes it. */
    @Test
    public void conversationsListShowsRoomsAndHides() throws Exception {
        XMPPConnection bob = StandIn.registerAndLogin(server, "bob");
        XMPPConnection carol = StandIn.registerAndLogin(server, "carol");
        others.add(bob);
        others.add(carol);
        // The room names below are built from alice's short jid, so the profile must be cached
        // first.
        waitFor(() -> ProfileDataSource.getInstance().getCachedProfile() != null);
        String me = ProfileDataSource.getInstance().getCachedProfile().getShortJid();
        List<ChatRoom> rooms = new ArrayList<>();
        for (XMPPConnection other : new XMPPConnection[] {bob, carol}) {
            String otherJid = StringUtils.parseBareAddress(other.getUser());
            // A dialog room's jid is the name ChatRoom.generateDialogName makes from the two jids,
            // at the second server's address; startChatOpensChatWithContact finds its room by the
            // same rule.
            String jid = ChatRoom.generateDialogName(me, otherJid) + "@" + ApplicationConstants.secondServerAddress();
            ChatRoom room = new ChatRoom();
            room.setRoomJid(jid);
            // Each room has a single member, the other account, stored with the room jid as its
            // first argument.
            room.getChatRoomMembers().add(new ChatRoomMember(jid, otherJid));
            rooms.add(room);
        }
        // The rooms are written only to the app's store; no room is made on the server, and the
        // list reads them from the store.
        ChatRoomDataSource.getInstance().writeItems(rooms, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_conversations).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
        // The conversations tab's first child fragment holds the list, polled until it has a view.
        waitFor(() -> page.getChildFragmentManager().getFragments().size() > 0
                && page.getChildFragmentManager().getFragments().get(0).getView() != null);
        ListView list = page.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2);
        // A long press offers the room's actions; hiding it removes it from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ListView actions = ((ChatRoomActionsDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first action of the room's dialog is taken as hide; the count then drops to one.
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        waitFor(() -> list.getCount() == 1);
    }

    /** Picking a contact in the start-chat screen opens the chat screen for the dialog room with them. */
    @Test
    public void startChatOpensChatWithContact() throws Exception {
        XMPPConnection bob = StandIn.registerAndLogin(server, "bob");
        others.add(bob);
        String bobJid = "bob@" + bob.getServiceName();
        // bob is written straight to the contact store, so the picker has one entry without any
        // roster exchange.
        ContactDataSource.getInstance().writeItems(Collections.singletonList(Contact.createContactByJid(bobJid)), null);
        waitFor(() -> ContactDataSource.getInstance().getCachedItems(Collections.singletonList(bobJid)).size() == 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MultipurposeActivity.startChatWithFriends(main, false);
        Activity picker = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Clicking the only row picks bob; the chat start goes through the application and the
        // picker finishes.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        // The expected room jid follows the same naming rule as the app uses.
        String roomJid = ChatRoom.generateDialogName(ProfileDataSource.getInstance().getCachedProfile().getShortJid(), bobJid)
                + "@" + ApplicationConstants.secondServerAddress();
        Intent expected = ChatActivity.makeStartIntent(main, roomJid);
        Intent started = app.getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // The extra's key is taken from the first key of an intent makeStartIntent builds, so the
        // test needs no key name of its own.
        String key = expected.getExtras().keySet().iterator().next();
        assertEquals(roomJid, started.getStringExtra(key));
        assertTrue(picker.isFinishing());
    }

    /** A dashboard tile shows its title and opens its page (the groups of the conversations); Welcome opens the conversations. */
    @Test
    public void dashboardTileAndWelcomeOpenTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second of looper time lets the dashboard lay out and fill its tiles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tile = main.findViewById(R.id.tile_conversation_group);
        assertEquals(main.getString(R.string.label_snapshot_group_chat),
                ((TextView) tile.findViewById(R.id.snapshot_tile_title)).getText().toString());
        assertTrue(((ImageView) tile.findViewById(R.id.snapshot_tile_image)).getDrawable() != null);
        tile.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Page 1 of the conversations tab is the groups page, where this tile leads.
        assertEquals(1, ((CoarseNavigationConversationsFragment<?>) main.getCurrentFragment()).getCurrentPage());
        main.findViewById(R.id.tab_dashboard).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.soldavia_dashboard_options).performClick();
        ((ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getCurrentFragment() instanceof CoarseNavigationConversationsFragment);
    }

    /** On the groups page the popup button opens the popup, and the add button starts a group: two picks confirmed open its chat. */
    @Test
    public void newGroupWithTwoPicksOpensItsChat() throws Exception {
        // bob and carol get server accounts but reach the app only through writeItems; the
        // nickname is what the picker and the chat title show.
        List<Contact> friends = new ArrayList<>();
        for (String name : new String[] {"bob", "carol"}) {
            XMPPConnection other = StandIn.registerAndLogin(server, name);
            others.add(other);
            Contact friend = Contact.createContactByJid(name + "@" + other.getServiceName());
            friend.setNickname(name); // the name its card gives
            friends.add(friend);
        }
        ContactDataSource.getInstance().writeItems(friends, null);
        // Both contacts must be cached before the main screen opens, or the picker could list
        // fewer.
        waitFor(() -> ContactDataSource.getInstance().getCachedItems().size() == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_conversations).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CoarseNavigationConversationsFragment<?>) main.getCurrentFragment()).setCurrentPage(1, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.action_conversations_popup).performClick();
        assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
        main.findViewById(R.id.action_conversations_add).performClick();
        MultipurposeActivity picker = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // With both rows picked, ab_hide_profile confirms the pick and the group is created.
        picker.findViewById(R.id.ab_hide_profile).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // waitFor hands back the intent once the application's shadow has one, letting a
        // background room creation finish first.
        Intent started = waitFor(() -> app.getNextStartedActivity());
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        String roomJid = started.getStringExtra(started.getExtras().keySet().iterator().next());
        // Each member jid is turned into a Contact and looked up in friends, so the match rests on
        // Contact's equals; exactly two members must match.
        assertEquals(2, ChatRoomDataSource.getInstance().getCachedItem(roomJid).getChatRoomMembers().stream()
                .filter(m -> friends.contains(Contact.createContactByJid(m.getFullJid()))).count());
        // The chat's title names the two friends, as the picker showed them; so does the room once the app, started anew,
        // has read its rooms from the server (once a process).
        List<String> names = Arrays.asList("bob,carol", "carol,bob");
        TextView title = Robolectric.buildActivity(ChatActivity.class, started).setup().get().findViewById(R.id.title);
        waitFor(() -> names.contains(title.getText().toString()));
        // Clearing the flag makes the next logInApp read the rooms from the server again; the
        // cached room's display name must then name both friends in either order.
        SoldaviaApplication.setIsMyRoomsSyncedFull(false);
        StandIn.logInApp("alice");
        waitFor(() -> SoldaviaApplication.isMyRoomsSyncedFull());
        assertTrue(names.contains(ChatRoomDataSource.getInstance().getCachedItem(roomJid).getDisplayName()));
    }

    /** The open address book follows the roster: a friend made while it shows is listed, and leaves it when removed on his profile. */
    @Test
    public void addressBookFollowsFriendsWhileOpen() throws Exception {
        XMPPConnection bob = StandIn.registerAndLogin(server, "bob");
        others.add(bob);
        String host = "@" + bob.getServiceName();
        List<Presence> received = new CopyOnWriteArrayList<>();
        // A thread-safe list, as the listener runs on Smack's threads while the test thread reads
        // it.
        bob.addPacketListener(packet -> received.add((Presence) packet), new PacketTypeFilter(Presence.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_address_book).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = page(main, FineNavigationAddressBookFriendsFragment.class).getView().findViewById(R.id.listView);
        // An adapter must exist before counts are read from the list.
        waitFor(() -> list.getAdapter() != null);
        // Bob asks as the app asks; alice accepts as her invites tab does.
        bob.getRoster().createEntry("alice" + host, "alice", null);
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo("alice" + host);
        bob.sendPacket(request);
        // waitFor hands back bob's cached contact once his request has arrived.
        Contact asking = waitFor(() -> ContactDataSource.getInstance().getCachedItem("bob" + host));
        ContactDataSource.getInstance().acceptRequests(Collections.singletonList(asking));
        // The list, still open, grows to one row without the tab being reopened.
        waitFor(() -> list.getCount() == 1);
        ProfileInfoActivity info = Robolectric.buildActivity(ProfileInfoActivity.class,
                ProfileInfoActivity.makeStartIntent(main, "bob" + host)).setup().get();
        // The remove button shows only once the profile has loaded; its confirmation's positive
        // button removes bob.
        waitFor(() -> info.findViewById(R.id.llRemoveFriend).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.llRemoveFriend).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The app's unsubscribe goes out once the contact is erased (the next test's app drops a task still queued).
        waitFor(() -> list.getCount() == 0 && received.stream().anyMatch(p -> p.getType() == Presence.Type.unsubscribe));
    }

    /** A sup service found in the sup store and subscribed to on its profile opens its chat, which reaches the service, and whose room the support page lists. */
    @Test
    public void supServiceSubscribedFromTheStoreShowsOnTheSupportPage() throws Exception {
        XMPPConnection service = StandIn.registerAndLogin(server, "helpsupservice");
        others.add(service);
        VCard card = new VCard();
        card.setField(XMPPConstants.SupFriend.SUPFRIEND_NAME, "Help desk");
        // The service's vCard carries its display name under the SupFriend name field.
        card.save(service);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sup store search is opened for the SUP_OPEN type.
        MultipurposeActivity.startSupChatsSearchCoarse(main, SearchSupChatItem.Types.SUP_OPEN.toString());
        Activity search = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView found = search.findViewById(R.id.lv_search_supchats);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // The found row opens the service's profile; the subscribe button is shown only once that
        // profile has loaded.
        found.getAdapter().getView(0, null, found).performClick();
        Activity profile = Robolectric.buildActivity(ProfileInfoActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        waitFor(() -> profile.findViewById(R.id.llSubscribeToSupFriend).isShown());
        profile.findViewById(R.id.llSubscribeToSupFriend).performClick();
        Intent chatIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        // A message sent in the service's chat reaches the service's account.
        List<Message> messages = new CopyOnWriteArrayList<Message>();
        // The listener is added before the chat opens, so the sent message cannot be missed.
        service.addPacketListener(packet -> messages.add((Message) packet), new PacketTypeFilter(Message.class));
        Activity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        ((EditText) chat.findViewById(R.id.message)).setText("hello support");
        chat.findViewById(R.id.ibSendMessage).performClick();
        waitFor(() -> messages.stream().anyMatch(m -> "hello support".equals(m.getBody())));
        main.findViewById(R.id.tab_conversations).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CoarseNavigationConversationsFragment<?>) main.getCurrentFragment()).setCurrentPage(2, null);
        ListView rooms = page(main, FineNavigationConversationsSupportFriendsFragment.class).getView().findViewById(R.id.listView);
        // The service's contact is stored by a server task; the test ends after it (the next test's app drops a task still queued).
        waitFor(() -> rooms.getCount() == 1 && ContactDataSource.getInstance().getCachedItem(StringUtils.parseBareAddress(service.getUser())) != null);
    }

    /** The search for sup services (opened by its intent: no code starts it) lists the services of the type asked for. */
    @Test
    public void supServicesSearchListsServicesOfTheTypeAsked() throws Exception {
        // helpsupservice is the only account besides alice, and the search must list exactly one
        // service for the map's type.
        others.add(StandIn.registerAndLogin(server, "helpsupservice"));
        HashMap<String, String> open = new HashMap<>();
        open.put("is_supfriend", "true");
        open.put("supfriend_type", "open");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MultipurposeActivity.startSearchForSupServices(main, open);
        Activity search = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView found = search.findViewById(R.id.listView);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
    }

    /** The dashboard's options change the password; the next log in takes the new one. */
    @Test
    public void changedPasswordLogsIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.soldavia_dashboard_options).performClick();
        ListView options = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // Entry 2 of the dashboard options popup opens the change-password dialog.
        options.performItemClick(null, 2, 0);
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.change_password_dialog_current_password)).setText("secret");
        ((EditText) change.findViewById(R.id.change_password_dialog_password)).setText("secret22");
        ((EditText) change.findViewById(R.id.change_password_dialog_password_confirmation)).setText("secret22");
        change.findViewById(android.R.id.button1).performClick();
        // The new password shows in the secure preferences under the current user's key once the
        // change is done.
        waitFor(() -> "secret22".equals(SoldaviaApplication.getSecurePreferences().getString("currentUser::Password", null)));
        // The toast is matched by its literal English text.
        assertTrue(ShadowToast.showedToast("Password changed successfully"));
        // logOut closes the main screen, which has started the log-in screen by then.
        logOut();
        // The main screen, closed by the log out, has opened the log in screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("secret22");
        // A fresh log in by user name with the new password reaches the main screen again.
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** About, terms and privacy open from the main screen in the multipurpose screen. */
    @Test
    public void aboutTermsPrivacyOpen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MultipurposeActivity.startAbout(main);
        MultipurposeActivity.startTerms(main);
        MultipurposeActivity.startPrivacy(main);
        // The array lists the pages in reverse order of their starts, as getNextStartedActivity
        // gives the most recently started intent first.
        for (Class<?> page : new Class<?>[] {PrivacyPolicyFragment.class, TermsOfUseFragment.class, AboutFragment.class}) {
            Activity shown = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // Idled so the activity has added its fragment before the first fragment is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.isInstance(((MultipurposeActivity) shown).getSupportFragmentManager().getFragments().get(0)));
        }
    }

    @Test
    public void tabsOpenTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The main screen opens on the dashboard.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container)
                instanceof CoarseNavigationDashboardFragment);
        // Tabs and pages pair by index; the dashboard comes last, so the loop also checks the
        // return to it.
        int[] tabs = {R.id.tab_conversations, R.id.tab_address_book, R.id.tab_invites_requestes, R.id.tab_dashboard};
        Class<?>[] pages = {CoarseNavigationConversationsFragment.class, CoarseNavigationAddressBookFragment.class,
                CoarseNavigationInvitesRequestesFragment.class, CoarseNavigationDashboardFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Each click gets a second of looper time for its fragment change; the assertion's
            // message names the expected and the found page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
            assertTrue(pages[i] + " " + page, pages[i].isInstance(page));
        }
    }
}
