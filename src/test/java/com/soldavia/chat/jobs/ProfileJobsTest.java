package com.soldavia.chat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.constants.XMPPConstants;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.SettingActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Issue 13: profiles, settings, notifications, widget, connectivity and the sync account, logged in through the app. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startForApp();
        StandIn.registerAndLogin(server, "alice").disconnect();
        SessionManager.login(RuntimeEnvironment.getApplication(), "alice", "secret");
        waitFor(() -> XMPPChatServer.isConnectionUsable() && ProfileDataSource.getInstance().getCachedProfile() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(condition.call());
    }

    @Test
    public void ownProfileEditIsSavedToTheVCard() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) settings.findViewById(R.id.etName)).setText("Alicia");
        settings.findViewById(R.id.saveButton).performClick();
        waitFor(() -> "Alicia".equals(ProfileDataSource.getInstance().getCachedProfile().getGivenName()));
        XMPPConnection bob = StandIn.registerAndLogin(server, "bob");
        VCard card = new VCard();
        card.load(bob, "alice@" + bob.getServiceName());
        assertEquals("Alicia", card.getField(XMPPConstants.User.FIRST));
    }
}
