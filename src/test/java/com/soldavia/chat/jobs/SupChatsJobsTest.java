package com.soldavia.chat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Issue 11: sup chats made, found, joined, voted on and invited to, through the app's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SupChatsJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits up to 10 s, running the main looper, until the condition holds. */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Registers a verified account and logs the app in to it. */
    private void login(String name) throws Exception {
        StandIn.registerAndLogin(server, name).disconnect();
        SessionManager.login(RuntimeEnvironment.getApplication(), name, "secret");
        assertTrue(await(() -> XMPPChatServer.isConnectionUsable() && ProfileDataSource.getInstance().getCachedProfile() != null));
    }

    @Test
    public void createdSupChatIsFoundByItsTitle() throws Exception {
        login("ann");
        ProfileInfoActivity create = Robolectric.buildActivity(ProfileInfoActivity.class, ProfileInfoActivity.makeStartIntent(
                RuntimeEnvironment.getApplication(), ChatRoom.Types.SUP_GROUP.toString())).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("Chess club");
        ((EditText) create.findViewById(R.id.etShortDescr)).setText("Weekly games");
        create.findViewById(R.id.lyIndSAVE).performClick();
        assertTrue(await(() -> "Chess club".contentEquals(((TextView) create.findViewById(R.id.tvTitleBig)).getText())));

        MultipurposeActivity.startSupChatsSearchCoarse(create, ChatRoom.Types.SUP_GROUP.toString());
        Activity search = Robolectric.buildActivity(MultipurposeActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search_supchats)).setText("chess");
        ListView list = search.findViewById(R.id.lv_search_supchats);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("Chess club", ((SearchSupChatItem) list.getAdapter().getItem(0)).getName());
    }
}
