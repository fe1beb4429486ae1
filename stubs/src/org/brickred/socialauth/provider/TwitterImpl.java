/*
 * Stand-in for SocialAuth's TwitterImpl provider. Callers take the provider code from this class's
 * simple name ("TwitterImpl" gives "twitter").
 */
package org.brickred.socialauth.provider;

import org.brickred.socialauth.AuthProvider;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.util.AccessGrant;

public class TwitterImpl extends AuthProvider {

    public TwitterImpl(AccessGrant accessGrant, Profile userProfile) {
        super(accessGrant, userProfile);
    }
}
