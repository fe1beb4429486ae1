/*
 * Stand-in for SocialAuth's AccessGrant: the key (token) the stand-in sign-in made for a user.
 */
package org.brickred.socialauth.util;

public class AccessGrant {

    private final String key;
    private final String providerId;

    public AccessGrant(String key, String providerId) {
        this.key = key;
        this.providerId = providerId;
    }

    public String getKey() {
        return key;
    }

    public String getProviderId() {
        return providerId;
    }
}
