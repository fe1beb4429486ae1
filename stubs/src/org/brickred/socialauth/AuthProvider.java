/*
 * Stand-in for SocialAuth's AuthProvider (org.brickred:socialauth), not served here: the provider
 * a stand-in sign-in went through, holding the grant and profile made from what the user entered.
 */
package org.brickred.socialauth;

import org.brickred.socialauth.util.AccessGrant;

public abstract class AuthProvider {

    private final AccessGrant accessGrant;
    private final Profile userProfile;

    protected AuthProvider(AccessGrant accessGrant, Profile userProfile) {
        this.accessGrant = accessGrant;
        this.userProfile = userProfile;
    }

    public AccessGrant getAccessGrant() {
        return accessGrant;
    }

    public Profile getUserProfile() {
        return userProfile;
    }

    public String getProviderId() {
        return accessGrant.getProviderId();
    }
}
