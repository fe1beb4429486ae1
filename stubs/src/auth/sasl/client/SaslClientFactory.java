/*
 * Stands in for the SASL client factory of the Android Smack build the app was made for (Android
 * has no javax.security.sasl). Here the host JVM has it, so this hands the request to
 * javax.security.sasl.Sasl; for a mechanism the JVM does not know (SOCIAL) that gives null, and the
 * mechanism writes its own auth text.
 */
package auth.sasl.client;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

public final class SaslClientFactory {

    private SaslClientFactory() {
    }

    public static SaslClient createSaslClient(String[] mechanisms, String authorizationId, String protocol,
                                              String serverName, Map<String, ?> props, CallbackHandler cbh) {
        try {
            return Sasl.createSaslClient(mechanisms, authorizationId, protocol, serverName, props, cbh);
        } catch (SaslException e) {
            return null;
        }
    }
}
