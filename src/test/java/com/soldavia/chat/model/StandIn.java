package com.soldavia.chat.model;

import com.soldavia.chat.constants.ApplicationConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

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

    public static XMPPConnection connect(StandInServer server) throws XMPPException {
        XMPPConnection connection = new XMPPConnection(new AndroidConnectionConfiguration(
                ApplicationConstants.serverAddress(), server.xmppPort(), ApplicationConstants.serverAddress()));
        connection.connect();
        return connection;
    }

    /** Registers a verified account and returns a connection logged in to it. */
    public static XMPPConnection registerAndLogin(StandInServer server, String username) throws XMPPException {
        XMPPConnection connection = connect(server);
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("email", username + "@example.com");
        attributes.put("phone", "+1555" + Math.abs(username.hashCode() % 10000000));
        attributes.put("isVerificationNeeded", "false");
        new AccountManager(connection).createAccount(username, "secret", attributes);
        connection.login(username, "secret");
        return connection;
    }
}
