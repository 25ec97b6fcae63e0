package account.model;

public class AccessTokenInfo {
    private String userId;
    private String accessToken;
    private String refreshToken;

    /**
     * The arguments are userId, accessToken, refreshToken in that order. Only userId and accessToken can change
     * after construction.
     */
    public AccessTokenInfo(String userId, String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.refreshToken = refreshToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
