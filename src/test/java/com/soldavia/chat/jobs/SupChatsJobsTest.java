package com.soldavia.chat.jobs;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.SearchSupChatItemDataSource;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.model.smack.packets.SetOwnerApplyUserRequestToSupChatIQ;
import com.soldavia.chat.model.smack.packets.SetUserAskJoinToSupChatIQ;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.activities.SupStoreActivity;
import com.soldavia.chat.ui.fragments.FineNavigationConversationsFriendsGroupFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Sup chats made, found, joined, voted on and invited to, through the app's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SupChatsJobsTest {
    /**
     * Assigned in setUp and stopped in tearDown, so no test sees another test's accounts or rooms.
     */
    private StandInServer server;
    /**
     * Names already registered on the current server; JUnit 4 builds a new test instance per
     * method, so this starts empty in each test, just as the server does.
     */
    private final Set<String> accounts = new HashSet<String>();

    @Before
    public void setUp() throws Exception {
        // A new server per test is why every test registers its accounts again.
        server = StandIn.startForApp();
    }

    @After
    public void tearDown() throws Exception {
        // Logged out first, the app's connection does not reconnect into the next test's server as this test's user.
        SessionManager.logout(RuntimeEnvironment.getApplication());
        waitFor(() -> !XMPPChatServer.isConnectionUsable());
        // Stopped only after the wait above, so the app is no longer connected when the server
        // goes away.
        server.stop();
    }

    /** Logs the app in to a verified account, registered the first time. */
    private void login(String name) throws Exception {
        // Set.add returns false for a name already seen, so logging in as "ann" a second time in
        // one test skips registration and only switches the app's session.
        if (accounts.add(name)) {
            // The registering connection is closed at once, leaving the app's own connection as
            // the only one logged in as that name.
            StandIn.registerAndLogin(server, name).disconnect();
        }
        // Each call moves the app to that account, so a test can go ann, then bob, then ann again.
        StandIn.logInApp(name);
    }

    /**
     * Ann creates and rates an open sup chat; the search finds it; then bob subscribes and the
     * member count rises to two.
     */
    @Test
    public void createdSupChatIsFoundByItsTitleWithItsVotedRatingAndJoined() throws Exception {
        login("ann");
        // setup() runs the activity through create, start and resume; the intent's type makes it
        // the new-sup-chat form.
        ProfileInfoActivity create = Robolectric.buildActivity(ProfileInfoActivity.class, ProfileInfoActivity.makeStartIntent(
                RuntimeEnvironment.getApplication(), ChatRoom.Types.SUP_GROUP.toString())).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("Chess club");
        ((EditText) create.findViewById(R.id.etShortDescr)).setText("Weekly games");
        // The big title shows the saved name only once the save has come back, so the wait marks
        // the end of the round trip.
        create.findViewById(R.id.lyIndSAVE).performClick();
        waitFor(() -> "Chess club".contentEquals(((TextView) create.findViewById(R.id.tvTitleBig)).getText()));
        // Opens the rating dialog; stars are set to 4 and the positive button (button1) confirms
        // the vote.
        create.findViewById(R.id.flratingSupStoreDesc).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(4);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> ((RatingBar) create.findViewById(R.id.ratingSupStoreDesc)).getRating() == 4);

        // Robolectric records but does not launch the started activity, so the test takes its
        // intent from the shadow and builds the search screen itself.
        MultipurposeActivity.startSupChatsSearchCoarse(create, ChatRoom.Types.SUP_GROUP.toString());
        Activity search = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search_supchats)).setText("chess");
        ListView list = search.findViewById(R.id.lv_search_supchats);
        // The lower-case query "chess" must match "Chess club", so the search is expected to
        // ignore case.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        SearchSupChatItem found = (SearchSupChatItem) list.getAdapter().getItem(0);
        assertEquals("Chess club", found.getName());
        // The rating comes back as a string; with a delta of 0 it must parse to exactly 4.
        assertEquals(4, Float.parseFloat(found.getRating()), 0);
        // A title that names none lists nothing; no title lists every sup chat found again.
        ((EditText) search.findViewById(R.id.et_search_supchats)).setText("draughts");
        // Checked straight after setText with no wait, so the list must filter as the text
        // changes.
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.et_search_supchats)).setText("");
        assertEquals(1, list.getAdapter().getCount());

        // Another account subscribes to the open sup chat and is a member at once.
        login("bob");
        // getView builds the row, and its click handler starts the chat's profile screen as bob,
        // the account now logged in.
        list.getAdapter().getView(0, null, list).performClick();
        Activity room = Robolectric.buildActivity(ProfileInfoActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        TextView subscribe = room.findViewById(R.id.lnSubscribeIT);
        waitFor(() -> "Chess club".contentEquals(((TextView) room.findViewById(R.id.tvTitleBig)).getText())
                && subscribe.getVisibility() == View.VISIBLE && "Subscribe".contentEquals(subscribe.getText()));
        // Clears earlier toasts, so an older "OK" cannot satisfy the wait below.
        ShadowToast.reset();
        subscribe.performClick();
        waitFor(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));
        // At once the chat is in the rooms (the groups page lists them), and its screen offers "Subscribe" no more.
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(found.getJid()) != null && subscribe.getVisibility() == View.GONE);
        MultipurposeActivity.startSupChatsSearchCoarse(room, ChatRoom.Types.SUP_GROUP.toString());
        MultipurposeActivity members = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        // A second search screen is built so the count comes from a new query: "2" is ann and bob.
        waitFor(() -> members.getSearchSupChatItems() != null && "2".equals(members.getSearchSupChatItems().get(0).getMembers()));
    }

    /**
     * Ann creates a chat that takes requests, bob asks to join, and ann accepts from the invites
     * tab; then a request accepted from another device reaches an online app.
     */
    @Test
    public void requestToJoinIsAcceptedByTheOwner() throws Exception {
        login("ann");
        ProfileInfoActivity create = Robolectric.buildActivity(ProfileInfoActivity.class, ProfileInfoActivity.makeStartIntent(
                RuntimeEnvironment.getApplication(), ChatRoom.Types.SUP_GROUP.toString())).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("Quiet room");
        ((Spinner) create.findViewById(R.id.spPrivacy)).setSelection(2);
        create.findViewById(R.id.lyIndSAVE).performClick();
        waitFor(() -> "Quiet room".contentEquals(((TextView) create.findViewById(R.id.tvTitleBig)).getText()));

        login("bob");
        MultipurposeActivity.startSupChatsSearchCoarse(create, ChatRoom.Types.SUP_GROUP.toString());
        Activity search = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        ListView list = search.findViewById(R.id.lv_search_supchats);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        Activity room = Robolectric.buildActivity(ProfileInfoActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        TextView ask = room.findViewById(R.id.lnSubscribeIT);
        // The label must match that text, not only be visible, to show the chat takes requests.
        waitFor(() -> ask.getVisibility() == View.VISIBLE && "Request Membership".contentEquals(ask.getText()));
        ask.performClick();
        waitFor(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));

        login("ann");
        // Cleared so bob's earlier "OK" is not taken for the accept's.
        ShadowToast.reset();
        // The extra asks MainActivity to land on the invites and requests tab.
        Activity main = Robolectric.buildActivity(MainActivity.class, MainActivity.makeStartIntent(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.TAB_TO_LAND_InvitesRequestes)).setup().get();
        // Runs the main looper's pending work so the tab header exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tab2_in_llhead).performClick();
        waitFor(() -> main.findViewById(R.id.custom_list_section_bar) != null);
        // The section bar is clicked to open its rows, and only then does the accept button
        // appear.
        main.findViewById(R.id.custom_list_section_bar).performClick();
        waitFor(() -> main.findViewById(R.id.requestAccept_supchat) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.requestAccept_supchat).getVisibility());
        main.findViewById(R.id.requestAccept_supchat).performClick();
        // Confirms the accept in its dialog with the positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));
        MultipurposeActivity.startSupChatsSearchCoarse(main, ChatRoom.Types.SUP_GROUP.toString());
        MultipurposeActivity members = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> members.getSearchSupChatItems() != null && "2".equals(members.getSearchSupChatItems().get(0).getMembers()));

        // A request accepted on the owner's other device while the requester's app is online: its rooms hold the chat at once.
        String roomJid = members.getSearchSupChatItems().get(0).getJid();
        SessionManager.logout(RuntimeEnvironment.getApplication());
        // The app's own log out (closing ann's database) runs before cid's log in opens cid's.
        waitFor(() -> !XMPPChatServer.isConnectionUsable() && SoldaviaApplication.getInstance().getActualDatabase() == null);
        // cid has no account yet, so this registers it and logs the app in as cid.
        login("cid");
        // The rooms' sync of the log in (run on the rooms' first query, as the conversations list makes it) ends first.
        ChatRoomDataSource.getInstance().queryItems(null);
        waitFor(SoldaviaApplication::isMyRoomsSyncedFull);
        // Two raw connections play ann's other device and cid's own, both on resource "tablet",
        // apart from the app's session.
        XMPPConnection owner = StandIn.connect(server), cid = StandIn.connect(server);
        owner.login("ann", "secret", "tablet");
        cid.login("cid", "secret", "tablet");
        IQ request = new SetUserAskJoinToSupChatIQ(cid.getUser(), roomJid);
        // The collector is made before sending, matching the reply by packet id, so a fast reply
        // is not missed.
        PacketCollector asked = cid.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        cid.sendPacket(request);
        // The join request must be answered with RESULT within 5000 ms before the owner accepts
        // it.
        assertEquals(IQ.Type.RESULT, ((IQ) asked.nextResult(5000)).getType());
        // No reply is awaited here; the proof is the room showing up in the cache of the app
        // logged in as cid.
        owner.sendPacket(new SetOwnerApplyUserRequestToSupChatIQ(owner.getUser(), roomJid, cid.getUser()));
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(roomJid) != null);
        // Both raw connections are closed before tearDown stops the server.
        cid.disconnect();
        owner.disconnect();
    }

    /**
     * Ann invites bob to a chat listed to members only, bob accepts, finds it as a member, then
     * leaves it and can no longer find it.
     */
    @Test
    public void invitedAccountAcceptsBecomesMemberAndLeaves() throws Exception {
        // Logs in as bob only to register him, so ann's people search can find him.
        login("bob");
        login("ann");
        ProfileInfoActivity create = Robolectric.buildActivity(ProfileInfoActivity.class, ProfileInfoActivity.makeStartIntent(
                RuntimeEnvironment.getApplication(), ChatRoom.Types.SUP_GROUP.toString())).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("Inner circle");
        ((Spinner) create.findViewById(R.id.spPrivacy)).setSelection(1);
        create.findViewById(R.id.lyIndSAVE).performClick();
        TextView invite = create.findViewById(R.id.lnInviteSomeoneIT);
        // The invite button is visible only once the save has come back.
        waitFor(() -> invite.getVisibility() == View.VISIBLE);
        invite.performClick();
        // The invite opens a profile search form, and its search button opens the list of people
        // found.
        Activity form = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_soldavia_profile)).setText("bob");
        form.findViewById(R.id.b_search).performClick();
        Activity people = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        waitFor(() -> people.findViewById(R.id.relative_search) != null);
        // Clicking the found row sends the invite, which the "Invite sent" toast confirms.
        people.findViewById(R.id.relative_search).performClick();
        waitFor(() -> "Invite sent".equals(ShadowToast.getTextOfLatestToast()));

        login("bob");
        Activity main = Robolectric.buildActivity(MainActivity.class, MainActivity.makeStartIntent(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.TAB_TO_LAND_InvitesRequestes)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tab2_in_llhead).performClick();
        waitFor(() -> main.findViewById(R.id.custom_list_section_bar) != null);
        main.findViewById(R.id.custom_list_section_bar).performClick();
        waitFor(() -> main.findViewById(R.id.requestAccept_supchat) != null);
        // Bob accepts the invitation, then confirms it in the dialog.
        main.findViewById(R.id.requestAccept_supchat).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));

        MultipurposeActivity.startSupChatsSearchCoarse(main, ChatRoom.Types.SUP_GROUP.toString());
        Activity search = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = search.findViewById(R.id.lv_search_supchats);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        SearchSupChatItem joined = (SearchSupChatItem) list.getAdapter().getItem(0);
        // After the accept the search marks bob's relationship to the chat as "member".
        assertEquals("member", joined.getRelationship());
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(joined.getJid()) != null);

        // The member leaves it from the conversations' groups page: it leaves the rooms and the server's members.
        main.findViewById(R.id.tab_conversations).performClick();
        // Idling the looper for one second runs the delayed work that attaches the conversation
        // pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment coarse = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
        FineNavigationConversationsFriendsGroupFragment groups = null;
        // The groups page is a child fragment of the conversations fragment; if more than one page
        // matched, the last one found would be used.
        for (Fragment page : coarse.getChildFragmentManager().getFragments()) {
            if (page instanceof FineNavigationConversationsFriendsGroupFragment) {
                groups = (FineNavigationConversationsFriendsGroupFragment) page;
            }
        }
        AbsListView rooms = groups.getListView();
        waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 1);
        // Calls the long-click listener directly for row 0, with no view, to open the room's
        // action dialog.
        rooms.getOnItemLongClickListener().onItemLongClick(rooms, null, 0, 0);
        // The first item of that dialog's list is the one that leaves, as the wait below checks.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(0);
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(joined.getJid()) == null);
        MultipurposeActivity.startSupChatsSearchCoarse(main, ChatRoom.Types.SUP_GROUP.toString());
        MultipurposeActivity after = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // An invitation-only sup chat is listed to its members only.
        waitFor(() -> after.getSearchSupChatItems() != null && after.getSearchSupChatItems().isEmpty());
    }

    @Test
    public void supStoreListsTheServersSupChatsAndTheOwnerDeletesOne() throws Exception {
        login("ann");
        ProfileInfoActivity create = Robolectric.buildActivity(ProfileInfoActivity.class, ProfileInfoActivity.makeStartIntent(
                RuntimeEnvironment.getApplication(), ChatRoom.Types.SUP_GROUP.toString())).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("Short lived");
        create.findViewById(R.id.lyIndSAVE).performClick();
        waitFor(() -> "Short lived".contentEquals(((TextView) create.findViewById(R.id.tvTitleBig)).getText()));

        // The sup store lists what the server has and keeps it in its offline cache; the new chat is in the rooms at once.
        Activity store = Robolectric.buildActivity(SupStoreActivity.class).setup().get();
        ListView list = store.findViewById(R.id.listView);
        // The count is exactly 1 because the fresh server holds only this chat.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        SearchSupChatItem listed = (SearchSupChatItem) list.getAdapter().getItem(0);
        assertEquals("Short lived", listed.getName());
        String jid = listed.getJid();
        waitFor(() -> SearchSupChatItemDataSource.getInstance().getCachedItem(jid) != null
                && ChatRoomDataSource.getInstance().getCachedItem(jid) != null);

        // The owner picks a logo: it is uploaded to the file server and becomes the room's logo.
        create.findViewById(R.id.imAvaBig).performClick();
        File png = File.createTempFile("logo", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // String.valueOf turns a missing logo into "null", which fails startsWith, so the poll
        // goes on instead of throwing.
        waitFor(() -> String.valueOf(ChatRoomDataSource.getInstance().getCachedItem(jid).getRoomAva()).startsWith("http://"));
        HttpURLConnection logo = (HttpURLConnection) new URL(ChatRoomDataSource.getInstance().getCachedItem(jid).getRoomAva()).openConnection();
        // A real HTTP request must return 200, which shows the upload reached the file server.
        assertEquals(200, logo.getResponseCode());

        create.findViewById(R.id.lyIndDEL).performClick();
        ListView actions = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Item 0 of the delete dialog's list is the delete action; the wait shows the chat gone
        // from both caches.
        shadowOf(actions).performItemClick(0);
        waitFor(() -> SearchSupChatItemDataSource.getInstance().getCachedItem(jid) == null
                && ChatRoomDataSource.getInstance().getCachedItem(jid) == null);
    }

    @Test
    public void groupRenamedAsSupGroupReachesTheOtherMember() throws Exception {
        // Accounts no other test logs the app in as: no earlier session of the app reconnects as them.
        XMPPConnection dora = StandIn.registerAndLogin(server, "dora");
        login("eve");
        // The group exists only in the app's local data source, written there directly with dora
        // as its one member.
        String groupJid = ChatRoom.generateGroupRoomJid();
        ChatRoom group = new ChatRoom();
        group.setRoomJid(groupJid);
        // A member's JID is the account name, then "@", then the server address.
        group.getChatRoomMembers().add(new ChatRoomMember(groupJid, "dora@" + ApplicationConstants.serverAddress()));
        ChatRoomDataSource.getInstance().writeItems(Collections.singletonList(group), null);
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(groupJid) != null);
        // Made before the rename so no message sent during it is missed.
        PacketCollector inbox = dora.createPacketCollector(new PacketTypeFilter(Message.class));

        // Chat menu, "change group name": the room turns into a sup group of that name, on the server and at the other member.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.makeStartIntent(RuntimeEnvironment.getApplication(), groupJid)).setup();
        waitFor(() -> chat.get().findViewById(R.id.menuChatAction) != null);
        chat.get().findViewById(R.id.menuChatAction).performClick();
        StandIn.pickShownMenuItem(R.id.chatChangeGroupName);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.roomname)).setText("Book club");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The rename finishes when this toast text appears.
        waitFor(() -> ShadowToast.showedToast("test name changed"));
        Message renamed = null;
        // Reads messages until a full second passes with none; the ternary keeps the last one
        // whose extension carries "Book club" as its name.
        for (Message m; (m = (Message) inbox.nextResult(1000)) != null; ) {
            MessageExtension x = (MessageExtension) m.getExtension(MessageExtension.MESSAGE_EXTENSION_NAMESPACE);
            renamed = x != null && "Book club".equals(x.getAttributeValueMap().get("name")) ? m : renamed;
        }
        // The rename is sent to the group's JID, not to dora directly.
        assertEquals(groupJid, renamed.getTo());
        // The renamer's own screen shows the new name, and the room is a sup group.
        waitFor(() -> "Book club".contentEquals(((TextView) chat.get().findViewById(R.id.title)).getText()));
        assertEquals(ChatRoom.Types.SUP_GROUP.toString(), ChatRoomDataSource.getInstance().getCachedItem(groupJid).getRoomType());

        // A rename by the other member reaches this app's room.
        Message rename = new Message(groupJid, Message.Type.groupchat);
        rename.addExtension(new MessageExtension("name", "Chess night"));
        dora.sendPacket(rename);
        waitFor(() -> "Chess night".equals(ChatRoomDataSource.getInstance().getCachedItem(groupJid).getName()));
        // Takes the chat screen through its lifecycle to the end before the test finishes.
        chat.pause().stop().destroy();
        dora.disconnect();
    }
}
