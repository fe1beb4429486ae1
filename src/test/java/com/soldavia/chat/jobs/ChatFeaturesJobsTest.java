package com.soldavia.chat.jobs;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.client.items.ChatAttachmentMessage;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.packets.MagicSpell;
import com.soldavia.chat.model.smack.packets.SearchForAttachmentsIQ;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Function;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCUser;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The chat screen's moods, stickers, edits and tags, in dialogs of alice (the app) with a friend on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
// The mood test first: the moods' queue thread is process-wide, and the host ends a test's looper threads with the test.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatFeaturesJobsTest extends ChatDialogJobs {
    /**
     * Picks an image through the result round trip, names the mood and confirms it, then checks it
     * in three places: alice's cached room member, the friend's MUC presence, and the mood
     * picker's adapter.
     */
    @Test
    public void moodCreatedWithAnImageIsOfferedAndSetOnTheRoom() throws Exception {
        ChatActivity activity = openDialogWith("bob");
        // Made before any click, so the mood presence sent after confirming is already being
        // collected.
        PacketCollector friendsPresences = friend.createPacketCollector(new PacketTypeFilter(Presence.class));
        activity.findViewById(R.id.messageWidgetButton).performClick();
        // The picture picker: the image picked comes back to the chat screen.
        activity.findViewById(R.id.chat_mood_current_image).performClick();
        // The image click started an activity for result; its intent is needed so receiveResult
        // answers that same request.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File picture = new File(activity.getCacheDir(), "sailing.png");
        // A real 48×48 blue PNG is written to the cache dir so the app has a readable file to
        // upload; PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) activity.findViewById(R.id.mood_description)).setText("Sailing");
        activity.findViewById(R.id.confirm_mood).performClick();

        // Uploaded to the file server, the mood is the room's mood for alice and reaches the friend.
        String moodImage = waitFor(() -> {
            String image = ChatRoomDataSource.getInstance().getCachedItems(dialogJid).iterator().next().getCurrentUser().getMoodImage();
            return image != null && image.contains("http://") ? image : null;
        });
        String url = moodImage.substring(moodImage.indexOf("http://"));
        MUCUser.Item item = waitFor(() -> {
            // Waits up to 200 ms per try; presences without the muc#user extension or without this
            // URL, such as the friend's earlier join, are passed over.
            Presence p = (Presence) friendsPresences.nextResult(200);
            MUCUser x = p == null ? null : (MUCUser) p.getExtension("x", "http://jabber.org/protocol/muc#user");
            return x != null && x.getItem() != null && x.getItem().getMoodImage() != null
                    && x.getItem().getMoodImage().contains(url) ? x.getItem() : null;
        });
        assertEquals("Sailing", item.getMoodText());
        // Reading the URL shows the file server actually serves non-empty bytes for the mood
        // image.
        try (InputStream served = new URL(url).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
        // The picker offers it among the moods of its group.
        View moods = activity.findViewById(R.id.moods_horizontal_list);
        // Returns false while no entry matches both the text and the URL, so the wait goes on
        // until the adapter is refilled.
        waitFor(() -> {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) moods).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Mood mood = (Mood) adapter.getItem(i);
                if ("Sailing".equals(mood.getMoodText()) && mood.getMoodImage().contains(url)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Sends a sticker from the grid and receives one from the friend, checking the wire format and
     * that both rows draw the asset picture.
     */
    @Test
    public void stickerArrivesAtTheOtherSide() throws Exception {
        ChatActivity activity = openDialogWith("carol");
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        activity.findViewById(R.id.messageWidgetButton).performClick();
        // The stickers tab must be picked first; the grid is only expected to be visible
        // afterwards.
        activity.findViewById(R.id.tabStickers).performClick();
        GridView stickers = activity.findViewById(R.id.mfwStickersSelectionView);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        // Position 2 is the third sticker, sent as an emoticon-type message whose body is its
        // asset path, pack1_sticker3.
        stickers.performItemClick(null, 2, 2);
        // Only emoticon messages match, so typing notices or other traffic in the inbox are
        // skipped.
        Message got = waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && m.getType() == Message.Type.emoticon ? m : null;
        });
        assertEquals("stickers/pack1_sticker3.png", got.getBody());
        assertEquals(dialogJid, got.getTo());
        // The stickers are the app's assets: the grid, alice's own row and the friend's sticker row show the picture.
        assertNotNull(((ImageView) stickers.getAdapter().getView(2, null, stickers)
                .findViewById(R.id.chat_fragment_gallery_gridview_item_imageView1)).getDrawable());
        // The friend's sticker uses the same form the app sends: emoticon type, an asset path as
        // body, and a timestamp.
        Message back = new Message(dialogJid, Message.Type.emoticon);
        back.setBody("stickers/pack1_sticker5.png");
        back.setTimestamp(System.currentTimeMillis());
        friend.sendPacket(back);
        ListView list = activity.findViewById(R.id.messagesList);
        for (String sticker : new String[] {"stickers/pack1_sticker3.png", "stickers/pack1_sticker5.png"}) {
            // Yields the row index, or null while the message has not arrived; each sticker row
            // must then have a drawable in chat_emoticon.
            int row = waitFor(() -> {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = ((ListRow<?>) list.getAdapter().getItem(i)).getData();
                    if (item instanceof ChatMessage && sticker.equals(((ChatMessage) item).getText())) {
                        return i;
                    }
                }
                return null;
            });
            assertNotNull(((ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.chat_emoticon)).getDrawable());
        }
    }

    @Test
    public void ownMessageEditedAndTheFriendsEditShowInPlace() throws Exception {
        ChatActivity activity = openDialogWith("dave");
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        ListView list = activity.findViewById(R.id.messagesList);
        // Finds a row by exact message text. Null means absent: waitFor reads that as not yet, and
        // the asserts read it as gone.
        Function<String, Integer> row = text -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = ((ListRow<?>) list.getAdapter().getItem(i)).getData();
                if (item instanceof ChatMessage && text.equals(((ChatMessage) item).getText())) {
                    return i;
                }
            }
            return null;
        };
        Message sent = sendAndReceive(activity, inbox, "see you at 5");
        // A long press on it offers its options: the text changed and confirmed goes to the room as the same message.
        list.getAdapter().getView(waitFor(() -> row.apply("see you at 5")), null, list).findViewById(R.id.group_content_part)
                .performLongClick();
        // The latest dialog is the options dialog opened by the long press; button1 is its
        // positive button.
        Dialog options = ShadowDialog.getLatestDialog();
        ((EditText) options.findViewById(R.id.message)).setText("see you at 6");
        options.findViewById(android.R.id.button1).performClick();
        Message edited = waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && "see you at 6".equals(m.getBody()) ? m : null;
        });
        // The edit keeps the original timestamp, which is what ties the new text to the same
        // message.
        assertEquals(sent.getTimestamp(), edited.getTimestamp());
        assertEquals(null, row.apply("see you at 5"));

        // The friend's app edits its message the same way: alice's chat shows the new text in its place.
        Message reply = new Message(dialogJid, Message.Type.groupchat);
        // The friend resends one Message object with the same timestamp and a new body; alice's
        // list must replace the old text rather than add a row.
        reply.setBody("I'm late");
        reply.setTimestamp(System.currentTimeMillis());
        friend.sendPacket(reply);
        waitFor(() -> row.apply("I'm late"));
        reply.setBody("I'm on time");
        friend.sendPacket(reply);
        waitFor(() -> row.apply("I'm on time"));
        assertEquals(null, row.apply("I'm late"));
        // Two messages remain, alice's and the friend's, both edited; an edit stored as a new
        // message would raise this count.
        assertEquals(2, ChatRoomDataSource.getInstance().getCachedItem(dialogJid).getChatRoomMessages().size());
    }

    @Test
    public void receivedAttachmentTaggedFromTheChat() throws Exception {
        ChatActivity activity = openDialogWith("erin");
        // The friend uploads a file and announces it in the dialog, as the app's upload does.
        String fileId = StandIn.upload(friend, dialogJid, "file", "notes.txt", "text/plain", "minutes".getBytes(StandardCharsets.UTF_8));
        // The announcement carries the uploaded file's id under the key itemId, which is what
        // makes alice's row an attachment.
        friend.sendPacket(new MagicSpell(friend.getUser(), dialogJid, "Erin", System.currentTimeMillis(),
                new HashMap<>(Collections.singletonMap("itemId", fileId))));

        // A click on the attachment in alice's chat asks for a tag, which goes to the file in the media cloud.
        ListView list = activity.findViewById(R.id.messagesList);
        // Index of the first attachment row; null keeps waiting until the announcement has been
        // shown.
        int row = waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((ListRow<?>) list.getAdapter().getItem(i)).getData() instanceof ChatAttachmentMessage) {
                    return i;
                }
            }
            return null;
        });
        list.getAdapter().getView(row, null, list).findViewById(R.id.group_content_part).performClick();
        Dialog tag = ShadowDialog.getLatestDialog();
        ((EditText) tag.findViewById(R.id.soldaviaTagContent)).setText("meeting");
        tag.findViewById(android.R.id.button1).performClick();
        // The "Complete" toast marks the tag request as finished, so the search below can see the
        // tag.
        waitFor(() -> ShadowToast.showedToast("Complete"));
        // A one-element array lets the anonymous callback hand its result to the waitFor lambda.
        Collection<SearchFileItem>[] found = new Collection[1];
        // onError and anyway do nothing, so a failed search shows only as the wait below never
        // ending.
        XMPPChatServer.getAttachmentsByTags(new SearchForAttachmentsIQ(null, "0", null, "meeting"),
                new Callback<Collection<SearchFileItem>, Exception>() {
                    @Override
                    public void onComplete(Collection<SearchFileItem> result) {
                        found[0] = result;
                    }

                    @Override
                    public void onError(Exception error) {
                    }

                    @Override
                    public void anyway() {
                    }
                });
        // found stays null until onComplete runs; an empty result also keeps waiting.
        SearchFileItem file = waitFor(() -> found[0] == null || found[0].isEmpty() ? null : found[0].iterator().next());
        assertEquals(fileId, file.getFile_id());
        assertEquals("meeting", file.getTags());
    }
}

/** Alice (the app) logged in on a new stand-in server per test, with a dialog opened per test. */
abstract class ChatDialogJobs {
    /**
     * A new server per test, started in logIn and stopped last in tearDown.
     */
    StandInServer server;
    /**
     * Set only by openDialogWith; tearDown disconnects it.
     */
    XMPPConnection friend;
    String dialogJid;
    /**
     * Set only by openDialogWith; tearDown pauses, stops and destroys it, so every test must open
     * a dialog.
     */
    ActivityController<ChatActivity> chat;

    /**
     * Static, so it keeps counting across tests in the run; the pre-increment makes the first user
     * alice1.
     */
    private static int users;

    @Before
    public void logIn() throws Exception {
        server = StandIn.startForApp();
        // new users per test: a previous test's app connection must not take this test's session
        String alice = "alice" + (++users);
        // Registration uses a separate connection that is disconnected at once, so the app's login
        // is alice's only session.
        StandIn.registerAndLogin(server, alice).disconnect();
        StandIn.logInApp(alice);
    }

    @After
    public void tearDown() throws Exception {
        // Closed first, so the screen stops working on the session before the logout.
        chat.pause().stop().destroy();
        friend.disconnect();
        // Logged out, the app does not come back to the next test's server on its own.
        SessionManager.logout(RuntimeEnvironment.getApplication());
        // The server stops only once the app's connection is unusable.
        waitFor(() -> !XMPPChatServer.isConnectionUsable());
        server.stop();
    }

    /** Types and sends the text in alice's chat; the friend's copy, once the inbox holds it. */
    static Message sendAndReceive(ChatActivity activity, PacketCollector inbox, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.message)).setText(text);
        // The send button takes the typed text; the wait then matches the friend's copy by exact
        // body, skipping typing notices and other messages.
        activity.findViewById(R.id.ibSendMessage).performClick();
        return waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && text.equals(m.getBody()) ? m : null;
        });
    }

    /** Opens alice's dialog with a new account (one per test: the app keeps its rooms between tests), which joins it. */
    ChatActivity openDialogWith(String name) throws Exception {
        // A newly registered friend per test; each test passes a different name.
        friend = StandIn.registerAndLogin(server, name);
        // The dialog as the start-chat screen writes it.
        dialogJid = ChatRoom.generateDialogName(ProfileDataSource.getInstance().getCachedProfile().getShortJid(),
                name + "@" + ApplicationConstants.serverAddress()) + "@" + ApplicationConstants.secondServerAddress();
        // The room lists the friend's bare JID as its member, so the friend's join below can be
        // admitted.
        ChatRoom dialog = new ChatRoom();
        dialog.setRoomJid(dialogJid);
        dialog.getChatRoomMembers().add(new ChatRoomMember(dialogJid, name + "@" + ApplicationConstants.serverAddress()));
        // Writing with a null second argument, then waiting until exactly one cached room has this
        // JID, so the room exists before the friend joins.
        ChatRoomDataSource.getInstance().writeItems(Collections.singletonList(dialog), null);
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItems(dialogJid).size() == 1);
        // The friend joins before the screen opens, so messages from the chat reach the friend's
        // collectors.
        Presence join = new Presence(Presence.Type.available);
        join.setTo(dialogJid);
        friend.sendPacket(join);
        // setup() takes the activity through create, start and resume with the dialog's start
        // intent.
        chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.makeStartIntent(RuntimeEnvironment.getApplication(), dialogJid)).setup();
        // Runs main-looper tasks posted within the next second of simulated time, letting the
        // screen load before the test clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return chat.get();
    }
}
