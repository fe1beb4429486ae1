/*
 * Stand-in for SocialAuth's LinkedInImpl provider. Callers take the provider code from this class's
 * simple name ("LinkedInImpl" gives "linkedin").
 */
package org.brickred.socialauth.provider;

import org.brickred.socialauth.AuthProvider;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.util.AccessGrant;

public class LinkedInImpl extends AuthProvider {

    public LinkedInImpl(AccessGrant accessGrant, Profile userProfile) {
        super(accessGrant, userProfile);
    }
}
