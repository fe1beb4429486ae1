package com.soldavia.chat.components.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.remote.XMPPChatServerBase;
import com.soldavia.chat.model.smack.packets.VerificationIQ;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.XMPPHelper;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.util.Utils;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sasl.SocialSASLMechanism;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Opens and closes the user's session: connects and logs in through XMPPChatServer, then posts
 * the session events (FACILITY_SESSION_MANAGER): 655361 session open with the Profile, 655362
 * session not opened with the reason as arg1 and the Credentials with the exception as a Pair,
 * 655363 logout with the Profile.
 */
public final class SessionManager {

    public static final String EXTRA_CREDENTIALS = Utils.makeIntentExtraName(SessionManager.class, "credentials");

    /**
     * The resources of social logins: the first letter of the sign-in provider, which also starts
     * the user's XMPP username.
     */
    public static final String[] SOCIAL_RESOURCES = {"f", "t", "g", "l"};

    public static final int NOTIFICATION_SESSION_OPENED = ApplicationConstants.FACILITY_SESSION_MANAGER | 1;
    public static final int NOTIFICATION_SESSION_NOT_OPENED = ApplicationConstants.FACILITY_SESSION_MANAGER | 2;
    public static final int NOTIFICATION_SESSION_CLOSED = ApplicationConstants.FACILITY_SESSION_MANAGER | 3;

    static final String SERVER_TASK_LOGIN = "serverTaskLogin";
    static final String SERVER_TASK_LOGOUT = "serverTaskLogout";

    private static final String PREF_USERNAME = "currentUser::Username";
    private static final String PREF_PASSWORD = "currentUser::Password";
    private static final String PREF_RESOURCE = "currentUser::Resource";

    private static final String SOCIAL_MECHANISM = "SOCIAL";

    private static volatile boolean forceReconnect;

    static {
        SASLAuthentication.registerSASLMechanism(SOCIAL_MECHANISM, SocialSASLMechanism.class);
    }

    private SessionManager() {
    }

    /**
     * The user's credentials: for a social login the resource is the provider letter, the
     * username the social id and the password the sign-in token.
     */
    public static class Credentials implements Parcelable {
        public final String username;
        public final String password;
        public final String resource;

        public Credentials(String username, String password, String resource) {
            this.username = username;
            this.password = password;
            this.resource = resource == null ? "" : resource;
        }

        boolean isSocial() {
            return !TextUtils.isEmpty(resource);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(username);
            dest.writeString(password);
            dest.writeString(resource);
        }

        public static final Creator<Credentials> CREATOR = new Creator<Credentials>() {
            @Override
            public Credentials createFromParcel(Parcel source) {
                return new Credentials(source.readString(), source.readString(), source.readString());
            }

            @Override
            public Credentials[] newArray(int size) {
                return new Credentials[size];
            }
        };
    }

    /**
     * When set, login(context) logs in anew even while the connection is usable.
     */
    public static void setForceReconnect(boolean force) {
        forceReconnect = force;
    }

    /**
     * Logs in with the stored credentials; without any, the session is not opened (reason 0).
     */
    public static void login(Context context) {
        SharedPreferences preferences = SoldaviaApplication.getSecurePreferences();
        String username = preferences.getString(PREF_USERNAME, null);
        String password = preferences.getString(PREF_PASSWORD, null);
        Credentials credentials = new Credentials(username, password, preferences.getString(PREF_RESOURCE, ""));
        if (TextUtils.isEmpty(username) || password == null) {
            NotificationCenter.postNotification(NOTIFICATION_SESSION_NOT_OPENED,
                    ApplicationConstants.ARGS_REASON_SESSION_NOT_OPENED_PROFILE_NOT_EXISTS, 0,
                    new Pair<Credentials, Exception>(credentials, null));
            return;
        }
        if (!forceReconnect && XMPPChatServer.isConnectionUsable()) {
            openSession(credentials);
            return;
        }
        submitLogin(credentials);
    }

    public static void login(Context context, String username, String password) {
        submitLogin(new Credentials(username, password, ""));
    }

    public static void loginSocial(Context context, String provider, String socialId, String token) {
        submitLogin(new Credentials(socialId, token, provider));
    }

    /**
     * Closes the connection, forgets the stored credentials and locks the server, then posts the
     * logout event with the profile that was open.
     */
    public static void logout(Context context) {
        final Profile profile = ProfileDataSource.getInstance().getCachedProfile();
        // Locking empties the server queue, so the server is locked by the task itself, after
        // the disconnect.
        XMPPChatServer.submitTask(new XMPPChatServerBase.ServerTask(SERVER_TASK_LOGOUT) {
            @Override
            public void perform(XMPPConnection connection) {
                connection.disconnect();
                XMPPChatServer.lockServer();
            }

            @Override
            public void onNotConnected(XMPPConnection connection) {
                XMPPChatServer.lockServer();
            }
        });
        SoldaviaApplication.getSecurePreferences().edit()
                .remove(PREF_USERNAME).remove(PREF_PASSWORD).remove(PREF_RESOURCE).apply();
        NotificationCenter.postNotification(NOTIFICATION_SESSION_CLOSED, profile);
    }

    private static void submitLogin(final Credentials credentials) {
        XMPPChatServer.unlockServer();
        XMPPChatServer.submitTask(new XMPPChatServerBase.ServerTask(SERVER_TASK_LOGIN) {
            @Override
            public void perform(XMPPConnection connection) {
                try {
                    if (connection.isAuthenticated()) {
                        connection.disconnect();
                        connection = XMPPChatServer.getInstance().getConnection();
                        if (!connection.isConnected()) {
                            onNotConnected(connection);
                            return;
                        }
                    }
                    if (credentials.isSocial()) {
                        SASLAuthentication.supportSASLMechanism(SOCIAL_MECHANISM, 0);
                        connection.login(credentials.resource + credentials.username, credentials.password);
                    } else {
                        SASLAuthentication.unsupportSASLMechanism(SOCIAL_MECHANISM);
                        connection.login(credentials.username, credentials.password);
                    }
                } catch (XMPPException e) {
                    int reason = reasonOf(credentials, e);
                    if (reason == ApplicationConstants.ARGS_REASON_SESSION_NOT_VERIFIED_EXCEPTION) {
                        // The login screen goes on to verification with the phone that follows '+'.
                        e = new XMPPException(e.getMessage() + ", phone " + pendingPhone(connection, credentials));
                    }
                    failed(connection, reason, e);
                    return;
                } catch (IllegalStateException e) {
                    failed(connection, ApplicationConstants.ARGS_REASON_SESSION_NOT_OPENED_CONNECTION, e);
                    return;
                }
                SoldaviaApplication.getSecurePreferences().edit()
                        // The account's name (an e-mail logs in too), which the offline log-in compares
                        .putString(PREF_USERNAME, credentials.isSocial() ? credentials.username : StringUtils.parseName(connection.getUser()))
                        .putString(PREF_PASSWORD, credentials.password)
                        .putString(PREF_RESOURCE, credentials.resource)
                        .commit();
                SoldaviaApplication.getInstance().initializeComponentsFor(connection.getUser());
                forceReconnect = false;
                openSession(credentials);
            }

            @Override
            public void onNotConnected(XMPPConnection connection) {
                failed(connection, ApplicationConstants.ARGS_REASON_SESSION_NOT_OPENED_CONNECTION,
                        new XMPPChatServer.ExternalTask.NoConnectionException());
            }

            private void failed(XMPPConnection connection, int reason, Exception e) {
                XMPPChatServer.lockServer();
                if (connection.isConnected()) {
                    connection.disconnect();
                }
                NotificationCenter.postNotification(NOTIFICATION_SESSION_NOT_OPENED, reason, 0,
                        new Pair<Credentials, Exception>(credentials, e));
            }
        });
    }

    /**
     * A refused social login means the social account is not registered yet; an account that
     * waits for its phone to be verified is disabled; any other refusal is a failed login.
     */
    static int reasonOf(Credentials credentials, XMPPException e) {
        String message = String.valueOf(e.getMessage());
        if (message.contains("account-disabled")) {
            return ApplicationConstants.ARGS_REASON_SESSION_NOT_VERIFIED_EXCEPTION;
        }
        if (credentials.isSocial() && message.contains("not-authorized")) {
            return ApplicationConstants.ARGS_REASON_SESSION_NOT_REGISTERED_EXCEPTION;
        }
        if (message.contains("SASL authentication") || e.getXMPPError() != null) {
            return ApplicationConstants.ARGS_REASON_SESSION_NOT_OPENED_EXCEPTION;
        }
        return ApplicationConstants.ARGS_REASON_SESSION_NOT_OPENED_CONNECTION;
    }

    /**
     * Asks the server for the phone of an account that waits for verification (the server sends
     * it a code as well).
     */
    static String pendingPhone(XMPPConnection connection, Credentials credentials) {
        VerificationIQ request = VerificationIQ.makeGetVerificationIQ();
        request.setFrom((credentials.resource + credentials.username) + "@" + connection.getServiceName());
        Packet reply = XMPPHelper.collectPackets(connection, request, null);
        String phone = reply instanceof VerificationIQ ? ((VerificationIQ) reply).getPhone() : null;
        if (phone == null) {
            phone = "";
        }
        return phone.startsWith("+") ? phone : "+" + phone;
    }

    /**
     * Loads the user's profile and posts the session as open with it; without a profile the
     * session is not opened (reason 0).
     */
    static void openSession(final Credentials credentials) {
        ProfileDataSource.getInstance().queryItems(new Callback<Collection<Profile>, Exception>() {
            @Override
            public void onComplete(Collection<Profile> result) {
                Iterator<Profile> profiles = result == null ? null : result.iterator();
                if (profiles != null && profiles.hasNext()) {
                    NotificationCenter.postNotification(NOTIFICATION_SESSION_OPENED, profiles.next());
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Exception error) {
                NotificationCenter.postNotification(NOTIFICATION_SESSION_NOT_OPENED,
                        ApplicationConstants.ARGS_REASON_SESSION_NOT_OPENED_PROFILE_NOT_EXISTS, 0,
                        new Pair<Credentials, Exception>(credentials, error));
            }
        });
    }
}
