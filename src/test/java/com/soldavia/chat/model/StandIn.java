package com.soldavia.chat.model;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.services.ChatFileAttachmentManager;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The tests' stand-in server on this machine, with the server address setting pointed at it.
 */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() throws IOException {
        return start(0, 0, 0);
    }

    /** On the ports the app's code names (XMPP 5222, files 1234, the directory's REST API 80), for the app's own jobs. */
    public static StandInServer startForApp() throws IOException {
        return start(5222, 1234, 80);
    }

    private static StandInServer start(int xmppPort, int filePort, int restPort) throws IOException {
        System.setProperty(ApplicationConstants.SERVER_ADDRESS_PROPERTY, "127.0.0.1");
        StandInServer.Config config = new StandInServer.Config();
        config.xmppPort = xmppPort;
        config.filePort = filePort;
        config.restPort = restPort;
        config.dataDir = Files.createTempDirectory("standin").toFile();
        config.log = new PrintStream(OutputStream.nullOutputStream());
        return StandInServer.start(config);
    }

    /**
     * Connects a plain Smack connection: another device's. Smack's creation listeners are process-wide, so the app's
     * (XMPPChatServerBase) are held back while it connects: the app would take it for its own, and its closing for the
     * close of the app's connection.
     */
    public static XMPPConnection connect(StandInServer server) throws XMPPException {
        XMPPConnection connection = new XMPPConnection(new AndroidConnectionConfiguration(
                ApplicationConstants.serverAddress(), server.xmppPort(), ApplicationConstants.serverAddress()));
        synchronized (StandIn.class) {
            List<ConnectionCreationListener> apps = new ArrayList<ConnectionCreationListener>();
            try {
                Method all = Connection.class.getDeclaredMethod("getConnectionCreationListeners");
                all.setAccessible(true);
                for (Object listener : (Collection<?>) all.invoke(null)) {
                    if (listener.getClass().getName().startsWith("com.soldavia.")) {
                        apps.add((ConnectionCreationListener) listener);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            apps.forEach(Connection::removeConnectionCreationListener);
            try {
                connection.connect();
            } finally {
                apps.forEach(Connection::addConnectionCreationListener);
            }
        }
        return connection;
    }

    /** Registers a verified account and returns a connection logged in to it. */
    public static XMPPConnection registerAndLogin(StandInServer server, String username) throws XMPPException {
        XMPPConnection connection = connect(server);
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("email", username + "@example.com");
        attributes.put("phone", phone(username));
        attributes.put("isVerificationNeeded", "false");
        new AccountManager(connection).createAccount(username, "secret", attributes);
        connection.login(username, "secret");
        return connection;
    }

    /** The phone an account registered here gives. */
    public static String phone(String username) {
        return "+1555" + Math.abs(username.hashCode() % 10000000);
    }

    /** Prepares and uploads a file for the room over the other device's connection, as the app's upload does; its id. */
    public static String upload(XMPPConnection from, String roomJid, String fileType, String name, String mimeType, byte[] data)
            throws Exception {
        UploadFileIQ prepare = new UploadFileIQ(UploadFileIQ.FILE_NAMESPACE, null);
        prepare.setFileType(fileType);
        prepare.setType(IQ.Type.GET);
        prepare.setTo(roomJid);
        PacketCollector reply = from.createPacketCollector(new PacketIDFilter(prepare.getPacketID()));
        from.sendPacket(prepare);
        UploadFileIQ prepared = (UploadFileIQ) reply.nextResult(10000);
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:1234/" + prepared.getFile() + "?token="
                + prepared.getToken() + "&filename=" + name + "&mimetype=" + URLEncoder.encode(mimeType, "UTF-8")).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(data);
        if (post.getResponseCode() != 200) {
            throw new AssertionError("upload refused: " + post.getResponseCode());
        }
        return prepared.getFile();
    }

    /** Logs the app in to an account registered here and waits until its session has opened on it, with its profile. */
    public static void logInApp(String username) throws Exception {
        boolean[] opened = {false};
        NotificationListener listener = (what, arg1, arg2, obj) -> opened[0] |= what == SessionManager.NOTIFICATION_SESSION_OPENED;
        NotificationCenter.registerListener(listener);
        try {
            SessionManager.login(RuntimeEnvironment.getApplication(), username, "secret");
            waitFor(() -> opened[0] && XMPPChatServer.isConnectionUsable() && ProfileDataSource.getInstance().getCachedProfile() != null
                    && ProfileDataSource.getInstance().getCachedProfile().getShortJid().startsWith(username + "@"));
        } finally {
            NotificationCenter.unregisterListener(listener);
        }
    }

    /** Runs ChatFileAttachmentManager for each intent the app started it with, as the host does. */
    public static void runAttachmentServices() {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ChatFileAttachmentManager.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(ChatFileAttachmentManager.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** Picks the item of the given id in the popup menu shown (a list of menu items in a window of its own). */
    public static void pickShownMenuItem(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            ListView list = findList(WindowManagerGlobal.getInstance().getRootView(name));
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof MenuItem && ((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item shown with id " + itemId);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits up to 40 s, idling the main looper, for a result that is neither null nor false; fails the test otherwise. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
