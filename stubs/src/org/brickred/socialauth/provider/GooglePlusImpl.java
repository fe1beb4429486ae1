/*
 * Stand-in for SocialAuth's GooglePlusImpl provider. Callers take the provider code from this class's
 * simple name ("GooglePlusImpl" gives "googleplus").
 */
package org.brickred.socialauth.provider;

import org.brickred.socialauth.AuthProvider;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.util.AccessGrant;

public class GooglePlusImpl extends AuthProvider {

    public GooglePlusImpl(AccessGrant accessGrant, Profile userProfile) {
        super(accessGrant, userProfile);
    }
}
