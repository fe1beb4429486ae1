/*
 * Stand-in for SocialAuth's FacebookImpl provider. Callers take the provider code from this class's
 * simple name ("FacebookImpl" gives "facebook").
 */
package org.brickred.socialauth.provider;

import org.brickred.socialauth.AuthProvider;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.util.AccessGrant;

public class FacebookImpl extends AuthProvider {

    public FacebookImpl(AccessGrant accessGrant, Profile userProfile) {
        super(accessGrant, userProfile);
    }
}
