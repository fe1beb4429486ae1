/*
 * Drives the login screen by reacting to session notifications and to the user's password reset
 * request. bindView registers for filtered notifications and unbindView removes that registration,
 * so handleNotificationMessage only receives messages between the two calls. querySession either
 * resumes an unverified registration saved in secure preferences or starts SessionManager.login.
 * The login outcome comes back as a notification that is routed to sessionOpen on success, or to
 * sessionNotOpened with a reason code on failure. Password reset results arrive through an
 * XMPPChatServer callback whose anyway hook hides the progress dialog shown at the start.
 */
package com.soldavia.chat.presenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.ui.activities.LoginActivity;
import com.soldavia.chat.ui.fragments.VerifyRegistrationFragment;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;
import com.synolin.utilities.io.Serializer;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;

import java.io.IOException;
import java.util.Arrays;

public class LoginActivityPresenter extends SoldaviaActivityPresenter<LoginActivity> implements NotificationListener {

    public LoginActivityPresenter(LoginActivity view) {
        super(view);
    }

    @Override
    public void bindView() {
        // Paired with the unregister call in unbindView; between the two, only messages that pass
        // this filter reach handleNotificationMessage.
        NotificationCenter.registerListener(this, new FacilityMessageFilter(-65536, 655360));
    }

    @Override
    public void unbindView() {
        NotificationCenter.unregisterListener(this);
    }

    /**
     * Shows a progress dialog, asks the server to reset the password for the given email or phone,
     * and reports the outcome as a toast; the dialog is hidden in the callback's anyway hook.
     */
    public void queryPasswordRestore(String emailOrPhone) {
        showProgressDialog();
        XMPPChatServer.resetPassword(
                emailOrPhone,
                new Callback<IQ, Exception>() {
                    @Override
                    public void onComplete(IQ result) {
                        final XMPPError error;
                        // A reply that is not of type ERROR yields no error and counts as success;
                        // a null reply is treated as an undefined-condition error, so it takes the
                        // generic error branch below.
                        if (result != null) {
                            error = IQ.Type.ERROR.equals(result.getType()) ? result.getError() : null;
                        } else {
                            error = new XMPPError(XMPPError.Condition.undefined_condition);
                        }
                        if (error == null) {
                            performOnContext(new ContextAccessor<LoginActivity>() {
                                @Override
                                public void takeContext(LoginActivity context) {
                                    Toast.makeText(context, R.string.me_reset_password_success, Toast.LENGTH_SHORT).show();
                                    context.destroyResetPasswordDialog();
                                }
                            });
                        } else if (error.getCode() == 400) {
                            performOnContext(new ContextAccessor<LoginActivity>() {
                                @Override
                                public void takeContext(LoginActivity context) {
                                    Toast.makeText(context, R.string.me_reset_password_failure, Toast.LENGTH_SHORT).show();
                                    context.createResetPasswordDialog();
                                }
                            });
                        } else {
                            final String serverErrorText = error.toString();
                            performOnContext(new ContextAccessor<LoginActivity>() {
                                @Override
                                public void takeContext(LoginActivity context) {
                                    Toast.makeText(context, context.getString(R.string.me_reset_password_error, serverErrorText), Toast.LENGTH_SHORT).show();
                                    context.createResetPasswordDialog();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        // A lost connection gets its own message; any other exception shows the
                        // generic unexpected-error text.
                        showToast(error instanceof XMPPChatServer.ExternalTask.NoConnectionException ? R.string.error_no_connection : R.string.unexpected_error, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void anyway() {
                        hideProgressDialog();
                    }
                }
        );
    }

    /**
     * Does nothing on first launch. Otherwise a saved, unverified registration takes priority: it
     * is Base64-decoded, deserialized and used to open the verification fragment, and login is
     * skipped. Without one, a progress dialog is shown and SessionManager.login starts.
     */
    public void querySession() {
        if (!SoldaviaApplication.isFirstLaunch()) {
            LoginActivity context = getView();
            assert context != null;

            SharedPreferences preferences = SoldaviaApplication.getSecurePreferences();
            String notCompletedRegistrationData = preferences.getString("registration::NotVerified", "");
            if (!TextUtils.isEmpty(notCompletedRegistrationData)) {
                try {
                    XMPPChatServer.RegistrationForm form = Serializer.deserialize(new XMPPChatServer.RegistrationForm(), Base64.decode(notCompletedRegistrationData, Base64.DEFAULT));
                    assert form != null;
                    // Form fields 0, 1 and 3 are passed in that order; field 2 is not read here.
                    context.switchFragment(VerifyRegistrationFragment.newInstance(
                            form.getFieldValue(0),
                            form.getFieldValue(1),
                            form.getFieldValue(3),
                            null,
                            false
                    ), true);
                    return;
                } catch (IOException e) {
                    // Unreadable saved data is removed so it is not tried again, and control falls
                    // through to a normal login; a ClassNotFoundException keeps the data but also
                    // falls through to login.
                    preferences.edit().remove("registration::NotVerified").apply();
                } catch (ClassNotFoundException ignored) {
                }
            }

            context.showProgressDialog();
            SessionManager.login(context);
        }
    }

    /**
     * Clears any pending unverified registration because a session now exists, then starts the
     * main activity and finishes the login screen.
     */
    private void sessionOpen(@SuppressWarnings("UnusedParameters") Profile profile) {
        SoldaviaApplication.getSecurePreferences().edit().remove("registration::NotVerified").apply();

        LoginActivity context = getView();
        assert context != null;
        context.hideProgressDialog();

        context.startMainActivity();
        context.finish();
    }

    /**
     * Maps a failure reason to what the user sees. errorString starts as the no-connection
     * message, and reason 0 sets it to 0. Reasons 4, 5 and 6 hand off to another flow and return
     * early, and a successful offline match in 2 or 3 also returns. Reasons 4 to 6 expect data to
     * be a Pair of credentials and an exception.
     */
    @SuppressWarnings("unchecked")
    private void sessionNotOpened(int reason, Object data) {
        int errorString = R.string.error_no_connection;
        LoginActivity context = getView();

        switch (reason) {
            case 0:
                errorString = 0;
                break;

            case 2:
            case 3: {
                // Fall back to the cached profile when the entered credentials match the stored ones
                Profile cachedProfile = ProfileDataSource.getInstance().getCachedProfile();
                if (data instanceof Pair && cachedProfile != null) {
                    Pair<SessionManager.Credentials, Exception> pair = (Pair<SessionManager.Credentials, Exception>) data;
                    if (pair.first != null) {
                        String username = XMPPHelper.getUsernameFromJid(cachedProfile.getFullJid());
                        String resource = SoldaviaApplication.getSecurePreferences().getString("currentUser::Resource", "");
                        if (resource == null) {
                            resource = "";
                        }
                        // For a resource listed in SOCIAL_RESOURCES, the first resource.length()
                        // characters of the cached username are cut off; for example, a
                        // three-character resource on a ten-character username leaves seven
                        // characters. Any other resource keeps the full username.
                        SessionManager.Credentials storedCredentials = new SessionManager.Credentials(
                                Arrays.asList(SessionManager.SOCIAL_RESOURCES).contains(resource) ? username.substring(resource.length()) : username,
                                SoldaviaApplication.getSecurePreferences().getString("currentUser::Password", null),
                                resource);
                        // A match on both password and username signs in offline with the cached
                        // profile. Otherwise authentication failure is reported, which includes
                        // the case where no password is stored, since equals against null is
                        // false.
                        if (pair.first.password.equals(storedCredentials.password)
                                && pair.first.username.equals(storedCredentials.username)) {
                            SoldaviaApplication.getInstance().initializeComponentsFor(cachedProfile.getFullJid());
                            SoldaviaApplication.getInstance().onUserLoginOfflineMode(cachedProfile);
                            sessionOpen(cachedProfile);
                            return;
                        }
                        errorString = R.string.error_authentication_failed;
                    }
                    // A pair whose credentials are null keeps the no-connection message.
                    break;
                }
                // Reached when data is not a Pair or there is no cached profile. When online,
                // reason 3 reports authentication failure and reason 2 keeps the no-connection
                // message; when offline, both reasons show the offline-login message.
                if (SoldaviaApplication.getInstance().isOnline()) {
                    if (reason != 2) {
                        errorString = R.string.error_authentication_failed;
                    }
                    break;
                }
                errorString = R.string.error_offline_login;
                break;
            }

            case 4: {
                Pair<SessionManager.Credentials, Exception> pair = (Pair<SessionManager.Credentials, Exception>) data;
                if (context != null) {
                    context.hideProgressDialog();
                }
                Bundle bundle = new Bundle();
                // The cast requires the credentials object to implement Parcelable, otherwise it
                // throws ClassCastException.
                bundle.putParcelable(SessionManager.EXTRA_CREDENTIALS, (Parcelable) pair.first);
                if (context != null) {
                    context.navigateSocialRegister(bundle);
                }
                return;
            }

            case 5: {
                // The error message carries the phone number to verify, starting at '+'
                Pair<SessionManager.Credentials, Exception> pair = (Pair<SessionManager.Credentials, Exception>) data;
                // Requires the message to contain '+': when it does not, indexOf returns -1 and
                // substring throws.
                String phoneNumber = pair.second.getMessage().substring(pair.second.getMessage().indexOf("+"));
                if (context != null) {
                    context.hideProgressDialog();
                }
                if (context != null) {
                    context.navigateVerification(pair.first.username, pair.first.password, phoneNumber, pair.first.resource, true);
                }
                return;
            }

            case 6: {
                Pair<SessionManager.Credentials, Exception> pair = (Pair<SessionManager.Credentials, Exception>) data;
                if (context != null) {
                    context.hideProgressDialog();
                }
                if (context != null) {
                    // Retries as a social login with the same resource, username and password.
                    SessionManager.loginSocial(SoldaviaApplication.getInstance(), pair.first.resource, pair.first.username, pair.first.password);
                }
                return;
            }

            default:
                errorString = R.string.unexpected_error;
                break;
        }

        assert context != null;
        // errorString is 0 only for reason 0, which skips both the toast and the switch to email
        // login; the progress dialog is hidden in every case that reaches here.
        if (errorString > 0) {
            Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
            context.navigateEmailLogin();
        }
        context.hideProgressDialog();
    }

    @Override
    public void handleNotificationMessage(int code, int subCode, int priority, Object message) {
        // Code 655361 carries the Profile of the opened session; 655362 carries the failure reason
        // in subCode and its data in message. Other codes are ignored.
        switch (code) {
            case 655361:
                sessionOpen((Profile) message);
                break;
            case 655362:
                sessionNotOpened(subCode, message);
                break;
        }
    }
}
