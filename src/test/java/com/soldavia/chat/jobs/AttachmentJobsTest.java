package com.soldavia.chat.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.client.items.ChatAttachmentMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.smack.packets.MagicSpell;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.GetLocationActivity;
import com.soldavia.chat.ui.fragments.GetLocationFragment;
import com.soldavia.chat.ui.fragments.ShowLocationFragment;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Attachments in a chat and location: alice on the app, bob on a plain Smack connection. */
@RunWith(RobolectricTestRunner.class)
// A screen where the test's rows all fit: a received file's download starts when its row is shown, and the chat list's
// smooth scroll to a row below its end can ask for frames for ever (AbsListView's position scroller waits for a row that a
// re-layout keeps out of view), which kept idleFor from returning.
@Config(qualifiers = "h1500dp")
// The graphics the start runs in: the picked image and the location's snapshot are decoded from their files.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentJobsTest {
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private XMPPConnection bob;
    private String dialogJid;
    private PacketCollector bobInbox;
    private ActivityController<ChatActivity> chat;

    @Before
    public void openDialogWithBob() throws Throwable {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StandIn.startForApp();
        // new users per test: the last test's rooms stay cached in the app, and its connection may reconnect
        String alice = "alice" + (++users);
        String bobJid = "bob" + users + "@" + ApplicationConstants.serverAddress();
        StandIn.registerAndLogin(server, alice).disconnect();
        StandIn.logInApp(alice);
        bob = StandIn.registerAndLogin(server, "bob" + users);
        // The dialog as StartChatFragmentPresenter.createChatRoom makes it; bob joins it.
        dialogJid = ChatRoom.generateDialogName(ProfileDataSource.getInstance().getCachedProfile().getShortJid(), bobJid)
                + "@" + ApplicationConstants.secondServerAddress();
        ChatRoom dialog = new ChatRoom();
        dialog.setRoomJid(dialogJid);
        dialog.getChatRoomMembers().add(new ChatRoomMember(dialogJid, bobJid));
        ChatRoomDataSource.getInstance().writeItems(Collections.singletonList(dialog), null);
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(dialogJid) != null);
        Presence join = new Presence(Presence.Type.available);
        join.setTo(dialogJid);
        bob.sendPacket(join);
        bobInbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
        chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.makeStartIntent(app, dialogJid)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        chat.pause().stop().destroy();
        bob.disconnect();
        server.stop();
    }

    @Test
    public void fileUploadsAndTheOtherSideDownloadsTheSameBytes() throws Throwable {
        // A file over the 25 MiB transfer limit is refused, and nothing starts the transfer service.
        File tooLarge = new File(app.getFilesDir(), "film.bin");
        try (RandomAccessFile sparse = new RandomAccessFile(tooLarge, "rw")) {
            sparse.setLength(26214401L);
        }
        chat.get().findViewById(R.id.ibPickedLocalFile).performClick();
        answer(new Intent().setData(Uri.fromFile(tooLarge)));
        assertEquals(app.getString(R.string.file_size_exceed_trasfer_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());

        // Alice picks a file; the chooser's answer comes back to the chat screen, which uploads it.
        byte[] notes = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        File picked = new File(app.getFilesDir(), "notes.txt");
        Files.write(picked.toPath(), notes);
        chat.get().findViewById(R.id.ibPickedLocalFile).performClick();
        answer(new Intent().setData(Uri.fromFile(picked)));
        // Bob reads the attachment message and fetches its bytes over HTTP.
        JSONObject sent = new JSONObject(receivedByBob().getBody());
        assertArrayEquals(notes, fetch(sent.getString("itemId"), sent.getString("token")));
        // Alice's own chat shows the file she sent.
        waitFor(() -> shownAttachment("notes.txt") != null);
        // A picked image is decoded from its file (in the start's native graphics) and goes as a JPEG of its size.
        File sketch = new File(app.getFilesDir(), "sketch.png");
        Bitmap image = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(sketch)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.get().findViewById(R.id.ibPickedLocalFile).performClick();
        answer(new Intent().setData(Uri.fromFile(sketch)));
        JSONObject sentImage = new JSONObject(receivedByBob().getBody());
        byte[] jpeg = fetch(sentImage.getString("itemId"), sentImage.getString("token"));
        assertEquals(240, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // Bob sends a file; alice's chat downloads it by itself (auto-download) into the app's Download folder, and opens it.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        sendAsBob("photo.png", photo, null, null);
        File downloaded = new File(SoldaviaApplication.getInstance().getAppPublicDir("Files"), "Download/photo.png");
        waitFor(() -> shownAttachment("photo.png") != null && downloaded.length() == photo.length);
        assertArrayEquals(photo, Files.readAllBytes(downloaded.toPath()));
        clickAttachmentAction("photo.png");
        Intent chooser = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(downloaded), view.getData());
    }

    @Test
    public void locationPickedIsSentAndShownWithItsCoordinates() throws Throwable {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        // Alice picks her place on the map screen and sends it.
        chat.get().findViewById(R.id.llSendLocation).performClick();
        Intent pickIntent = shadowOf(chat.get()).peekNextStartedActivityForResult().intent;
        ActivityController<GetLocationActivity> picking = Robolectric.buildActivity(GetLocationActivity.class, pickIntent).setup();
        GetLocationActivity pick = picking.get();
        waitFor(() -> ((GetLocationFragment) pick.getCurrentFragment()).getMap() != null);
        pick.findViewById(R.id.send_button).performClick();
        waitFor(() -> pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        picking.pause().stop().destroy();
        answer(shadowOf(pick).getResultIntent());
        Message got = receivedByBob();
        JSONObject sent = new JSONObject(got.getBody());
        assertEquals("48.85", sent.getString("lat"));
        assertEquals("2.35", sent.getString("lon"));
        assertTrue(fetch(sent.getString("itemId"), sent.getString("token")).length > 0);
        // Alice's own chat holds her place too, under the timestamp of bob's copy.
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(dialogJid).getChatRoomMessages().stream()
                .anyMatch(m -> m instanceof ChatAttachmentMessage && m.getTimestamp() == got.getTimestamp()));

        // Bob sends his; alice opens it from the chat and the map shows it at its coordinates.
        sendAsBob("place.png", new byte[] {1, 2, 3}, "52.52", "13.40");
        File downloaded = new File(SoldaviaApplication.getInstance().getAppPublicDir("Files"), "Download/place.png");
        waitFor(() -> shownAttachment("place.png") != null && downloaded.length() == 3);
        clickAttachmentAction("place.png");
        Intent open = waitFor(() -> {
            Intent started = shadowOf(chat.get()).getNextStartedActivity();
            return started == null || started.hasExtra("OpenMap") ? started : null;
        });
        GetLocationActivity show = Robolectric.buildActivity(GetLocationActivity.class, open).setup().get();
        waitFor(() -> ((ShowLocationFragment) show.getCurrentFragment()).getMap() != null);
        assertEquals(52.52, ((ShowLocationFragment) show.getCurrentFragment()).getMap().getCameraPosition().target.latitude, 1e-9);
        assertEquals(13.40, ((ShowLocationFragment) show.getCurrentFragment()).getMap().getCameraPosition().target.longitude, 1e-9);
    }

    /** Clicks the download/open button of the attachment's row once the attachment is ready. */
    private void clickAttachmentAction(String name) throws Throwable {
        waitFor(() -> shownAttachment(name).getAttachmentDeliveryState() == ChatAttachmentMessage.ATTACHMENT_DELIVERY_STATE_READY);
        ListView list = chat.get().findViewById(R.id.messagesList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListRow<?>) list.getAdapter().getItem(i)).getData() == shownAttachment(name)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.im_button_download_open).performClick();
            }
        }
    }

    /** The answer of the screen the chat started for a result (chooser or map), as the host hands it back. */
    private void answer(Intent result) {
        Intent request = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        shadowOf(chat.get()).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Message receivedByBob() throws Throwable {
        return waitFor(() -> {
            Message m = (Message) bobInbox.nextResult(200);
            return m != null && Message.Type.attachment.equals(m.getType()) ? m : null;
        });
    }

    /** Bob prepares, uploads and announces a file in the dialog, as the app's upload does. */
    private void sendAsBob(String name, byte[] data, String lat, String lon) throws Throwable {
        HashMap<String, String> body = new HashMap<>();
        body.put("itemId", StandIn.upload(bob, dialogJid, lat == null ? "image" : "location", name, "image/png", data));
        if (lat != null) {
            body.put("isGPS", "true");
            body.put("lat", lat);
            body.put("lon", lon);
        }
        bob.sendPacket(new MagicSpell(bob.getUser(), dialogJid, "Bob", System.currentTimeMillis(), body));
    }

    private ChatAttachmentMessage shownAttachment(String name) throws Throwable {
        ListView list = chat.get().findViewById(R.id.messagesList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = ((ListRow<?>) list.getAdapter().getItem(i)).getData();
            if (item instanceof ChatAttachmentMessage && name.equals(((ChatAttachmentMessage) item).getAttachmentItemName())) {
                return (ChatAttachmentMessage) item;
            }
        }
        return null;
    }

    private static byte[] fetch(String file, String token) throws Throwable {
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:1234/" + file + "?token=" + token).openConnection();
        assertEquals(200, get.getResponseCode());
        try (InputStream in = get.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private interface Condition<T> {
        T call() throws Throwable;
    }

    /** Waits up to 20 s, idling the main looper, for a result that is neither null nor false. */
    private static <T> T waitFor(Condition<T> condition) throws Throwable {
        for (int i = 0; i < 200; i++) {
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StandIn.runAttachmentServices();
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
