package com.soldavia.chat.jobs;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.ui.activities.CharlieMediaCloudActivity;
import com.soldavia.chat.ui.activities.ForResultActivity;
import com.soldavia.chat.ui.activities.InfoSupFriendActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.fragments.NewSupFriendFragment;
import com.soldavia.chat.ui.fragments.ShowDetailsAttachmentFragment;
import com.soldavia.chat.util.SupFriendManageCallback;
import com.soldavia.chat.util.SupFriendsManageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.jivesoftware.smackx.packet.MUCOwner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The sup friends directory, media cloud and location, after a log in through the app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SupFriendsJobsTest {
    /**
     * Static so it outlives each test instance, since JUnit makes a new one per test. Its value
     * numbers the accounts: the first test uses alice1, carol1 and bob1, the second alice2 and so
     * on.
     */
    private static int users;
    /**
     * Started anew for every test and stopped in tearDown.
     */
    private StandInServer server;
    /**
     * Another device's plain Smack connection, kept open for the whole test so it stays the room's
     * owner and can receive the room's messages.
     */
    private XMPPConnection bob;
    /**
     * Fresh per test, so a room cached from an earlier test's users never matches it.
     */
    private String roomJid;

    @Before
    public void setUp() throws Exception {
        // Up to 21 attempts 250 ms apart, about 5 s in all: attempt 0 through 19 sleep after a
        // BindException, and the failure at i == 20 is rethrown.
        for (int i = 0; server == null; i++) { // the last test's listening socket closes once its accept thread wakes
            try {
                server = StandIn.startForApp();
            } catch (BindException e) {
                if (i == 20) throw e;
                Thread.sleep(250);
            }
        }
        // one request first: the sandbox loads the HTTP client's classes slowly, longer than a wait below when four list requests do it at once
        new DefaultHttpClient().execute(new HttpGet("http://127.0.0.1/supfriend/index.php/api/gettypelist"));
        // a new user per test: an earlier test's connection that reconnects to this server must not replace this session
        String user = "alice" + (++users);
        // Registered and disconnected at once, so the only session left on this account is the one
        // the app opens in logInApp.
        StandIn.registerAndLogin(server, user).disconnect();
        // bob's group with the user and carol, made before she logs in (as MakeRoomAdminsTask adds members)
        String host = "@" + ApplicationConstants.serverAddress();
        // Dropping the dashes leaves 32 hex characters as the room's local part, on the second
        // server address rather than the main one.
        roomJid = UUID.randomUUID().toString().replace("-", "") + "@" + ApplicationConstants.secondServerAddress();
        // Carol only needs an account to exist so she can be named an admin; her connection is
        // closed straight away.
        StandIn.registerAndLogin(server, "carol" + users).disconnect();
        bob = StandIn.registerAndLogin(server, "bob" + users);
        // A presence to the room JID carrying the MUC extension joins the room, and as the first
        // occupant bob becomes its owner.
        Presence join = new Presence(Presence.Type.available);
        join.setTo(roomJid);
        join.addExtension(new MUCInitialPresence());
        bob.sendPacket(join);
        // For each member an owner IQ of type SET grants the admin affiliation to the bare JID
        // name@serverAddress. Replies are not awaited here; the tests wait instead for the room to
        // appear in the app's cache.
        for (String member : new String[] {user, "carol" + users}) {
            MUCOwner owner = new MUCOwner();
            owner.setTo(roomJid);
            owner.setType(IQ.Type.SET);
            MUCOwner.Item item = new MUCOwner.Item("admin");
            item.setJid(member + host);
            owner.addItem(item);
            bob.sendPacket(owner);
        }
        // Set before logInApp, so the flag is already false when the app's session opens.
        SoldaviaApplication.setIsMyRoomsSyncedFull(false); // her app starts anew: its rooms are read from the server once a process
        // Returns once the session is open and the cached profile is this user's, so the tests can
        // read that profile.
        StandIn.logInApp(user);
    }

    @After
    public void tearDown() {
        // Closed before the server stops, in the reverse order of setUp.
        bob.disconnect();
        server.stop();
    }

    @Test
    public void directoryEntryIsCreatedFoundShownAndEdited() throws Exception {
        // setup() creates, starts and resumes the activity, so its tabs can be clicked at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a main contact chosen in a form that is left unsaved does not come with the next form
        main.findViewById(R.id.tab_more).performClick();
        // One second of looper time lets the tab switch and its posted work run before the create
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.supfriends_create).performClick();
        // Yields the fragment itself once the container holds the form, since null keeps waitFor
        // polling, so left is that exact form instance.
        Fragment left = waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container)
                instanceof NewSupFriendFragment ? main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container) : null);
        left.getView().findViewById(R.id.ibtnSelectContact).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Seeing the name filled in proves the choice reached the left form before it is
        // abandoned.
        waitFor(() -> ((TextView) left.getView().findViewById(R.id.tvNameLastName)).length() > 0);
        // Back pops the form unsaved.
        main.onBackPressed();
        main.findViewById(R.id.tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.supfriends_create).performClick();
        // The form must also be a different instance from left, so a re-shown old form cannot
        // pass.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container)
                instanceof NewSupFriendFragment && main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container) != left);
        Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
        Thread.sleep(2000); // the time that the left form's contact took to show, many times over
        shadowOf(Looper.getMainLooper()).idle();
        // An empty name after that long wait shows the abandoned choice did not carry over to the
        // new form.
        assertEquals("", ((TextView) form.getView().findViewById(R.id.tvNameLastName)).getText().toString());
        ((Spinner) form.getView().findViewById(R.id.spSupFriendTypeToCreate)).setSelection(1);
        ((Spinner) form.getView().findViewById(R.id.spSupFriendCategoryToCreate)).setSelection(1);
        // Type and category are set but the name is not, so the validation toast is checked at
        // once after the click.
        form.getView().findViewById(R.id.btnSupFriendCreate).performClick();
        assertEquals("Please enter name!", ShadowToast.getTextOfLatestToast());
        ((EditText) form.getView().findViewById(R.id.etSupFriendNameToCreate)).setText("Acme Bakery");
        ((EditText) form.getView().findViewById(R.id.etSupFriendDescriptionToCreate)).setText("Bread");
        ((EditText) form.getView().findViewById(R.id.etSupFriendBraggingRightsToCreate)).setText("Best rye");
        ((Spinner) form.getView().findViewById(R.id.spSupFriendCountryToCreate)).setSelection(1);
        // its logo: a picture picked on the device is uploaded with the form
        File picture = File.createTempFile("logo", ".png");
        // An 8 by 8 PNG written to a temp file stands in for the picture chosen on the device.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The avatar click starts an activity for result. Answering with the same intent lets the
        // form's result handler see its own request, now carrying the temp file's Uri.
        form.getView().findViewById(R.id.ivSupFriendAvatar).performClick();
        Intent getContent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The "OK" toast is the sign the picked picture was taken in before the form is sent.
        waitFor(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        form.getView().findViewById(R.id.ibtnSelectContact).performClick(); // "I am the Main Contact"
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form.getView().findViewById(R.id.btnSupFriendCreate).performClick();
        // Once the container no longer holds the form, the create has finished and the form has
        // been left.
        waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container)
                instanceof NewSupFriendFragment));

        main.findViewById(R.id.tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) main.findViewById(R.id.etSearchSupFriendName)).setText("Acme");
        main.findViewById(R.id.btnSearchSupfriend).performClick();
        ListView list = main.findViewById(R.id.supfriendsListview);
        // Searching "Acme" gives the adapter two rows, with the created entry at position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A null convertView makes the adapter inflate a fresh row, which is then clicked like a
        // shown one.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Acme Bakery", ((TextView) row.findViewById(R.id.textSubfriendName)).getText().toString());
        row.findViewById(R.id.textSubfriendName).performClick();
        // The started intent carries the entry's id as BUNDLE_KEY_SUP_FRIEND_ID, which is read
        // again further down.
        Intent details = shadowOf(main).getNextStartedActivity();
        InfoSupFriendActivity info = Robolectric.buildActivity(InfoSupFriendActivity.class, details).setup().get();
        waitFor(() -> "Acme Bakery".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("Best rye", ((TextView) info.findViewById(R.id.tv_bragging_rights)).getText().toString());
        // The main contact shown is the app user, whose account names begin with alice.
        waitFor(() -> ((TextView) info.findViewById(R.id.tv_prof_name_ch1)).getText().toString().startsWith("alice"));

        // The edit form opens inside the info screen's own container, not in MainActivity.
        info.findViewById(R.id.iv_tip).performClick();
        waitFor(() -> info.getSupportFragmentManager().findFragmentById(R.id.info_friend_container)
                instanceof NewSupFriendFragment);
        Fragment edit = info.getSupportFragmentManager().findFragmentById(R.id.info_friend_container);
        // Waiting for the loaded "Bread" first stops the form's prefill from overwriting the new
        // text.
        waitFor(() -> "Bread".equals(((EditText) edit.getView().findViewById(R.id.etSupFriendDescriptionToCreate)).getText().toString()));
        ((EditText) edit.getView().findViewById(R.id.etSupFriendDescriptionToCreate)).setText("Bread and cakes");
        // a new logo that can't be read (its file is gone) is not sent: the entry keeps the one it has
        edit.getView().findViewById(R.id.ivSupFriendAvatar).performClick();
        // The path with ".gone" appended is never created, so the picked Uri cannot be read.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picture.getPath() + ".gone"))));
        // The "Error" toast marks the unreadable pick, after which the save goes ahead anyway.
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        edit.getView().findViewById(R.id.btnSupFriendCreate).performClick();
        // tv_description may be absent until the info screen reloads, hence the null check before
        // reading it.
        waitFor(() -> info.findViewById(R.id.tv_description) != null
                && "Bread and cakes".equals(((TextView) info.findViewById(R.id.tv_description)).getText().toString()));
        // The second contact block shows again once the reloaded entry is laid out.
        waitFor(() -> info.findViewById(R.id.llContatSoldaviaCH2).getVisibility() == View.VISIBLE);
        // the edited entry keeps its main contact, the user
        Object[] entry = new Object[1];
        SupFriendsManageUtils.getInstance().getSupFriendByID(details.getStringExtra("BUNDLE_KEY_SUP_FRIEND_ID"),
                new SupFriendManageCallback<HashMap<String, String>, Object>() {
                    @Override
                    public void onSuccess(HashMap<String, String> result) {
                        entry[0] = result.get("supfriend_contact_id");
                    }

                    @Override
                    public void onFail(Object error) {
                    }
                });
        // The stored contact id is compared with the full JID of the app's cached profile.
        assertEquals(ProfileDataSource.getInstance().getCachedProfile().getFullJid(), waitFor(() -> entry[0]));

        // picked in the finder (FindSupFriendFragment in ForResultActivity), the entry goes back to the main contact search
        MultipurposeActivity.startSearchOptionsForMainContact(info);
        MultipurposeActivity search = Robolectric.buildActivity(MultipurposeActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        search.findViewById(R.id.b_association_find).performClick();
        // Kept so the finder's answer can be delivered back to the search as its result.
        ShadowActivity.IntentForResult finder = shadowOf(search).getNextStartedActivityForResult();
        ForResultActivity pick = Robolectric.buildActivity(ForResultActivity.class, finder.intent).setup().get();
        ((EditText) pick.findViewById(R.id.etFindSupFriendName)).setText("Acme");
        pick.findViewById(R.id.btnSearchSupfriend).performClick();
        ListView found = pick.findViewById(R.id.supfriendsListview);
        // The finder's own search for "Acme" yields one row, the created entry.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // Ticking the row's checkbox selects the entry; the next button returns it with RESULT_OK.
        found.getAdapter().getView(0, null, found).findViewById(R.id.cbSupfriend).performClick();
        pick.findViewById(R.id.btnSearchBlockedFriends).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // the entry's logo (as its screens show it) is the picture uploaded from the form
        String logo = shadowOf(pick).getResultIntent().getBundleExtra("result").getString("logo");
        try (InputStream in = new URL(logo).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(main.getCacheDir() + "supava_upload.jpg").toPath()), in.readAllBytes());
        }
        // Handing the picker's result intent back to the search fills its info line with the
        // chosen entry's name.
        shadowOf(search).receiveResult(finder.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("Acme Bakery", ((TextView) search.findViewById(R.id.tv_ll_info_supfriend)).getText().toString());
    }

    @Test
    public void mediaCloudFindsTagsSharesDownloadsAndDeletesAnUploadedFile() throws Exception {
        // Created before anything is shared, so the room's message to bob is collected even if it
        // comes early.
        PacketCollector bobInbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
        // The room bob built in setUp must be in the app's cache before it can be chosen as a
        // share target.
        waitFor(() -> ChatRoomDataSource.getInstance().getCachedItem(roomJid) != null);

        // External storage reads as mounted, and its directory exists, so the app can write
        // uploads and downloads there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage, where uploads and downloads go
        Environment.getExternalStorageDirectory().mkdirs();
        // uploaded from the media cloud screen: its upload button, "Upload file", a picked PNG, "Continue"
        CharlieMediaCloudActivity cmc = Robolectric.buildActivity(CharlieMediaCloudActivity.class).setup().get();
        cmc.findViewById(R.id.action_upload_cmc).performClick();
        // The upload menu opens in a popup window of its own, so the item is found among the shown
        // windows.
        StandIn.pickShownMenuItem(R.id.action_upload_file);
        File png = new File(cmc.getCacheDir(), "cake.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's request is answered with the PNG's Uri.
        shadowOf(cmc).receiveResult(shadowOf(cmc).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // button1 is the dialog's positive button, which starts the upload.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The host does not run started services, so each poll runs any queued
        // ChatFileAttachmentManager intents until the upload toast has been shown.
        waitFor(() -> {
            StandIn.runAttachmentServices();
            return ShadowToast.showedToast("File uploaded into CMC");
        });
        // what went up: the picture's copy for upload (an image goes as a JPEG of at most 1280 pixels a side)
        File[] sent = new File(SoldaviaApplication.getInstance().getAppPublicDir("Files"), "Sent").listFiles();
        // Kept to compare with the downloaded copy at the end.
        byte[] bytes = Files.readAllBytes(sent[0].toPath());

        TextView type = cmc.findViewById(R.id.textViewFilesType);
        // One step left then one right lands back on "Images", the type the find below searches.
        cmc.findViewById(R.id.btnAttachmentTypesLeft).performClick();
        assertEquals("Sup reports", type.getText().toString());
        cmc.findViewById(R.id.btnAttachmentTypesRight).performClick();
        assertEquals("Images", type.getText().toString());
        cmc.findViewById(R.id.button_find_attachments_cmc).performClick();
        ListView list = cmc.findViewById(R.id.myfilesListview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The server's id for the file, looked for later in the message bob receives.
        String fileId = ((SearchFileItem) list.getAdapter().getItem(0)).getFile_id();
        // A null view is enough for the click to open the file's details.
        list.performItemClick(null, 0, 0);
        // The tag field exists only once the details view is shown.
        waitFor(() -> cmc.findViewById(R.id.tvFileTags_DetCMC) != null);
        cmc.findViewById(R.id.tvFileTags_DetCMC).performClick();
        Dialog tagDialog = ShadowDialog.getLatestDialog();
        ((EditText) tagDialog.findViewById(R.id.soldaviaTagContent_extended)).setText("birthday");
        // The positive button saves the tag, and the field then shows it.
        tagDialog.findViewById(android.R.id.button1).performClick();
        waitFor(() -> ((TextView) cmc.findViewById(R.id.tvFileTags_DetCMC)).getText().toString().contains("birthday"));

        // shared into the other room: bob, a member, gets the file's summon there
        cmc.findViewById(R.id.btnSend_DetCMC).performClick();
        MultipurposeActivity choose = Robolectric.buildActivity(MultipurposeActivity.class,
                shadowOf(cmc).getNextStartedActivity()).setup().get();
        ListView rooms = choose.findViewById(R.id.room_list);
        int row = 0;
        // Scans the room rows until the one whose JID is this test's room.
        while (!roomJid.equals(((ChatRoom) rooms.getAdapter().getItem(row)).getRoomJid())) { // earlier tests' users' rooms stay cached
            row++;
        }
        rooms.performItemClick(null, row, row);
        // Confirms the share.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        boolean[] summoned = {false};
        // Each poll waits up to 200 ms for one message, and a timeout gives null. The |= keeps
        // summoned true once a message to the room whose body holds the file id has been seen.
        waitFor(() -> {
            Message m = (Message) bobInbox.nextResult(200);
            return summoned[0] |= m != null && roomJid.equals(m.getTo()) && m.getBody().contains(fileId);
        });

        // The actions icon downloads the file, and details.file is set to where it goes.
        cmc.findViewById(R.id.im_File_Det_Actions_CMC).performClick();
        ShowDetailsAttachmentFragment details = cmc.getFragment(ShowDetailsAttachmentFragment.class);
        // Waits until the file is set and exists on disk.
        waitFor(() -> details.file != null && details.file.exists());
        // The download must equal the bytes that went up, not the original PNG.
        assertArrayEquals(bytes, Files.readAllBytes(details.file.toPath()));

        cmc.findViewById(R.id.btnDel_File_DetCMC).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty list after the delete shows the entry is gone from the screen, and the toast
        // reads "Complete".
        waitFor(() -> CharlieMediaCloudActivity.getAdapter().getCount() == 0);
        assertEquals("Complete", ShadowToast.getTextOfLatestToast());
    }
}
