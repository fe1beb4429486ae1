package org.jivesoftware.smack.sasl;

import auth.sasl.client.SaslClientFactory;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SASLAuthentication;

public class SocialSASLMechanism extends SASLMechanism {
    String socialId;
    String token;

    public SocialSASLMechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    @Override
    protected String getName() {
        return "SOCIAL";
    }

	@Override
	protected void authenticate() {
        // Values are escaped because the attributes are single-quoted; a null value is formatted
        // as the text "null".
        String authenticationText = String.format("<social name='%s' id ='%s' token='%s'/>",
                escapeAttribute(socialId), escapeAttribute(authenticationId), escapeAttribute(token));
        getSASLAuthentication().send(new AuthMechanism(getName(), authenticationText));
	}

    /**
     * Fields are set first because authenticate() reads them when building the auth text.
     */
    public void authenticate(String socialId, String token, String authenticationId, String hostname) {
        this.authenticationId = authenticationId;
        this.socialId = socialId;
        this.hostname = hostname;
        this.token = token;

        String[] mechanisms = { getName() };
        Map<String, String> props = new HashMap<String, String>();

        sc = SaslClientFactory.createSaslClient(mechanisms, socialId, "xmpp", hostname, props, this);

        authenticate();
    }

    /**
     * The form Smack 3.2.1's SASLAuthentication calls: a social login's XMPP username is the
     * provider letter followed by the social id, and its password is the sign-in token.
     */
    @Override
    public void authenticate(String username, String host, String password) {
        authenticate(username.substring(0, 1), password, username.substring(1), host);
    }

    // Escapes a value for use inside a single-quoted XML attribute.
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first so the entities added afterwards are not escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

}
