/*
 * Drives the log-in screens end to end under Robolectric, against a server started anew for each
 * test by StandIn.startForApp and stopped after it. Each test builds the activities itself, types
 * into their fields and clicks their buttons. It then reads the next started intent or the latest
 * toast to see where the app went, going through waitFor wherever the app answers off the main
 * thread. Accounts are made beforehand by StandIn.registerAndLogin, and verification codes are
 * read back from the server. tearDown undoes Smack's process-wide mechanism change and closes the
 * app's connection so neither carries into the next test.
 */
package com.soldavia.chat.jobs;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.StandIn;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.LoginActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.activities.SplashActivity;
import com.soldavia.chat.ui.fragments.EmailLoginFragment;
import com.soldavia.chat.ui.fragments.SocialRegistrationFragment;
import com.soldavia.chat.ui.fragments.VerifyRegistrationFragment;

import java.time.Duration;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The start, register and verify, log in, a refused log in, reset password, social log in, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Started in setUp and stopped last in tearDown, after the app's connection is closed.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Animations off, as a device's developer setting does: the verification screen's countdown animates its bar
        // every second, and the host's frames, each advancing the clock, would never let the looper idle.
        ValueAnimator.setDurationScale(0f);
        // Started only after the animator change; each test then registers its own accounts on
        // this server.
        server = StandIn.startForApp();
    }

    @After
    public void tearDown() {
        // Smack's mechanisms are process-wide: a social log in leaves SOCIAL first for the next test's connections.
        SASLAuthentication.unsupportSASLMechanism("SOCIAL");
        // The disconnect runs only when XMPPChatServer reports a usable connection, so a test that
        // never connected, or whose server was stopped mid-way, skips it.
        if (XMPPChatServer.isConnectionUsable()) {
            XMPPChatServer.getInstance().getConnection().disconnect();
        }
        // Tests that already stopped the server themselves reach this stop a second time.
        server.stop();
    }

    /**
     * Sets the text directly on the EditText with the given id, with no key events; an id that is
     * not an EditText fails the cast, and a missing one throws on setText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers the account, logs it in on the log-in screen by the given id and password; the screen's next intent. */
    private Intent logIn(String username, String id) throws Exception {
        // The account is made and logged in once outside the app, and that session is dropped so
        // the app's own log in is the one that counts; the app is given "secret", the password the
        // tests expect registerAndLogin to have set.
        StandIn.registerAndLogin(server, username).disconnect();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, id);
        type(login, R.id.password, "secret");
        login.findViewById(R.id.btnLogin).performClick();
        // peek leaves the intent queued so that getNextStartedActivity can take it off next;
        // callers pass either a user name or an e-mail as the id.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Opens the registration form, checks its back button, reopens it, fills it for alice and
     * creates the account; it returns once the server holds a code for alice and the verify screen
     * shows.
     */
    private void register(LoginActivity login) throws Exception {
        login.findViewById(R.id.btnRegister).performClick();
        // Idled so the fragment change the click started has run before the current fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The registration screen shows its own form only, not the log in form; its back button returns to log in.
        assertEquals(null, login.getCurrentFragment().getView().findViewById(R.id.btnLogin));
        login.findViewById(R.id.button_back_to_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.getCurrentFragment() instanceof EmailLoginFragment);
        login.findViewById(R.id.btnRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.username, "alice");
        type(login, R.id.email1, "alice@example.com");
        type(login, R.id.password1, "secret1");
        type(login, R.id.password2, "secret1");
        // The phone picker takes the country code and the local number in separate fields.
        type(login, R.id.phone_picker_country_code, "1");
        type(login, R.id.phone_picker_number, "5550101234");
        login.findViewById(R.id.button_create_account).performClick();
        waitFor(() -> server.lastVerificationCode("alice") != null
                && login.getCurrentFragment() instanceof VerifyRegistrationFragment);
    }

    @Test
    public void startRegisterVerifyAndLogIn() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let the splash screen's delayed start of the log-in screen
        // happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's intent, so the log-in screen gets whatever the splash put in it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        register(login);
        // A non-empty resend timer shows the verify screen started its countdown, which setUp's
        // animation change keeps from blocking the idle.
        assertFalse(((TextView) login.findViewById(R.id.tv_resend_timeout)).getText().toString().isEmpty());
        // Leaving the screen unverified deletes the account: the server drops its code, the name is free again.
        login.onBackPressed();
        waitFor(() -> server.lastVerificationCode("alice") == null);
        register(login);
        // The code before the resend is kept so the wait can tell the server issued a new one; a
        // resend that gave the same code would never end the wait.
        String first = server.lastVerificationCode("alice");
        login.findViewById(R.id.btn_resend_code).performClick();
        waitFor(() -> !first.equals(server.lastVerificationCode("alice")));

        // The newest code is typed, so the superseded first one plays no part.
        type(login, R.id.code, server.lastVerificationCode("alice"));
        login.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInByEmailRefusesEmptyFieldAndWrongPassword() throws Exception {
        // bob exists before the screen opens, so the refusal below comes from the password and not
        // from an unknown name.
        StandIn.registerAndLogin(server, "bob").disconnect();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.password, "secret");
        login.findViewById(R.id.btnLogin).performClick();
        // Only the password is filled: the empty e-mail is refused with a toast at once, as the
        // assertion follows the click with no wait.
        assertEquals(login.getString(R.string.error_empty_input_data), ShadowToast.getTextOfLatestToast());

        type(login, R.id.email, "bob");
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        String refusal = login.getString(R.string.error_authentication_failed);
        // The refusal arrives asynchronously; once it has, no screen has been started.
        waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());

        // Same screen with the right password: the refused try does not block a later one.
        type(login, R.id.password, "secret");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The e-mail an account registered logs it in; the app's next start with no server opens it offline. */
    @Test
    public void logInByEmailOnlineThenOffline() throws Exception {
        // Building MainActivity from the log-in intent lets the app finish its online start with
        // frank's data before the server goes away.
        Robolectric.buildActivity(MainActivity.class, logIn("frank", "frank@example.com")).setup();
        server.stop();

        // A fresh log-in screen, with no input and no server, moves on to the main screen by
        // itself and sets offline mode, working from what the online run stored.
        LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SoldaviaApplication.isOfflineMode());
    }

    @Test
    public void resetPasswordByEmail() throws Exception {
        StandIn.registerAndLogin(server, "carol").disconnect();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's single edit field is checked against the literal English hint.
        assertEquals("E-mail", ((EditText) dialog.findViewById(android.R.id.edit)).getHint().toString());
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("carol@example.com");
        dialog.findViewById(android.R.id.button1).performClick();
        String done = login.getString(R.string.me_reset_password_success);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The dialog closes once the reset has succeeded.
        assertFalse(dialog.isShowing());
        // A direct log in with the old password must now fail; the XMPPException is the refusal
        // the test expects, and the empty catch lets the test pass.
        try {
            StandIn.connect(server).login("carol", "secret");
            fail("the old password still opens the account");
        } catch (XMPPException expected) {
        }
    }

    @Test
    public void logOutReturnsToLogInAndForgetsTheUser() throws Exception {
        // logIn with "dave" logs in by user name; the dashboard tab is selected before its options
        // button is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("dave", "dave")).setup().get();
        main.setCurrentPage(R.id.tab_dashboard, null);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.soldavia_dashboard_options).performClick();
        ListView options = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // The last entry of the options popup is taken as log out, then the positive button of its
        // confirm dialog.
        options.performItemClick(null, options.getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The password the app cached for the current user is gone from the secure preferences.
        assertEquals(null, SoldaviaApplication.getSecurePreferences().getString("currentUser::Password", null));
    }

    @Test
    public void socialLogInOfNewIdRegistersItsPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // im_log_twi opens an alert dialog whose view is an EditText for the account id.
        login.findViewById(R.id.im_log_twi).performClick();
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(signIn).getView()).setText("tw42");
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An id the server does not know leads to the social registration form rather than the
        // main screen.
        waitFor(() -> login.getCurrentFragment() instanceof SocialRegistrationFragment);

        type(login, R.id.phone_picker_country_code, "1");
        type(login, R.id.phone_picker_number, "5550104242");
        login.findViewById(R.id.phone_register).performClick();
        waitFor(() -> login.getCurrentFragment() instanceof VerifyRegistrationFragment);
        // The code is read under "ttw42", the entered id with a leading "t", the name under which
        // the server holds it for this account.
        type(login, R.id.code, server.lastVerificationCode("ttw42"));
        login.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInOfflineWithTheCachedCredentials() throws Exception {
        // erin logs in online once, leaving her credentials cached; the main screen is not built
        // this time.
        logIn("erin", "erin");
        server.stop();

        // With the server down, a wrong password is refused with the same toast as online.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, "erin");
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        String refusal = login.getString(R.string.error_authentication_failed);
        waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());

        type(login, R.id.password, "secret");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(SoldaviaApplication.isOfflineMode());
        // The main screen built from that intent stays open in offline mode instead of finishing
        // at once.
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
    }
}
