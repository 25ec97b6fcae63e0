// Stand-in for Facebook's AccessToken: the token of the last login handed back through LoginManager.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final long expiresAt;

    /** expiresAt is in epoch milliseconds; 0 means it never expires. */
    public AccessToken(String token, String userId, long expiresAt) {
        this.token = token;
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return expiresAt != 0 && expiresAt <= System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
