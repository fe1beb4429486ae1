/*
 * Stand-in for the Facebook Android SDK 4.x AccessToken: the user id and token the stand-in login
 * made from what the user entered; no real account stands behind them.
 */
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
