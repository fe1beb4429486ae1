/*
 * Stand-in for SocialAuth's Profile: the signed-in user as the stand-in sign-in knows it.
 */
package org.brickred.socialauth;

public class Profile {

    private String validatedId;
    private String providerId;

    public String getValidatedId() {
        return validatedId;
    }

    public void setValidatedId(String validatedId) {
        this.validatedId = validatedId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
}
