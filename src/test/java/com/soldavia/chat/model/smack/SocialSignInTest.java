/*
 * Checks that verifying a phone creates an account that can then sign in through the SOCIAL SASL
 * mechanism. One server serves the whole class. The test first registers through
 * VerificationManager on a plain connection. It then opens a second connection after SOCIAL has
 * been registered and supported, and it withdraws that support in a finally block because the SASL
 * settings are static.
 */
package com.soldavia.chat.model.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldavia.chat.model.StandIn;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SocialSASLMechanism;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * A social sign-in registers by verifying a phone (VerificationManager) and then logs in by the
 * SOCIAL mechanism, against the stand-in server on this machine.
 */
public class SocialSignInTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void verifiedPhoneRegistersTheSocialAccountForSocialLogin() throws Exception {
        XMPPConnection connection = StandIn.connect(server);
        VerificationManager verification = new VerificationManager(connection);
        verification.getVerificationCode("+15550001", "f1001");
        try {
            // A fixed wrong code must throw; reaching fail means the code was accepted.
            verification.verify("000000", "f1001");
            fail("a wrong code was accepted");
        } catch (XMPPException expected) {
            // the server's error reply fails the check
        }
        verification.verify(server.lastVerificationCode("f1001"), "f1001");
        connection.disconnect();

        // Registration and support are process-wide. Index 0 puts SOCIAL at the head of the
        // preferred mechanisms, so the next login uses it.
        SASLAuthentication.registerSASLMechanism("SOCIAL", SocialSASLMechanism.class);
        SASLAuthentication.supportSASLMechanism("SOCIAL", 0);
        XMPPConnection social = StandIn.connect(server);
        try {
            social.login("f1001", "token-of-the-sign-in");
            assertTrue(social.isAuthenticated());
            // parseBareAddress drops the resource, leaving user@host.
            assertEquals("f1001@127.0.0.1", StringUtils.parseBareAddress(social.getUser()));
        } finally {
            SASLAuthentication.unsupportSASLMechanism("SOCIAL");
            social.disconnect();
        }
    }
}
