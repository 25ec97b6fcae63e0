package account.model;

public class SdkCredentials {
    private String sessionToken;
    private String appKey;
    private String appSecret;
    private String region;

    /**
     * Only the app key and secret are set here. The session token stays null until setSessionToken
     * is called.
     */
    public SdkCredentials(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getRegion() {
        return region;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
