package com.soldavia.chat.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.soldavia.chat.R;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.fragments.CoarseNavigationAddressBookFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationConversationsFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationDashboardFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationInvitesRequestesFragment;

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

/** Issue 9: the main screen and its tabs, after a log in through the app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startForApp();
        StandIn.registerAndLogin(server, "alice").disconnect();
        SessionManager.login(RuntimeEnvironment.getApplication(), "alice", "secret");
        waitFor(() -> XMPPChatServer.isConnectionUsable());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    @Test
    public void tabsOpenTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container)
                instanceof CoarseNavigationDashboardFragment);
        int[] tabs = {R.id.tab_conversations, R.id.tab_address_book, R.id.tab_invites_requestes, R.id.tab_dashboard};
        Class<?>[] pages = {CoarseNavigationConversationsFragment.class, CoarseNavigationAddressBookFragment.class,
                CoarseNavigationInvitesRequestesFragment.class, CoarseNavigationDashboardFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
            assertTrue(pages[i] + " " + page, pages[i].isInstance(page));
        }
    }
}
