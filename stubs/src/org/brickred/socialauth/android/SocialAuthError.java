/*
 * Stand-in for SocialAuth Android's SocialAuthError.
 */
package org.brickred.socialauth.android;

public class SocialAuthError extends Throwable {

    public SocialAuthError(String message, Exception cause) {
        super(message, cause);
    }
}
