package account.model;

/**
 * Holds a client id and secret that are set only through the constructor.
 */
public class ClientCredentials {
    private String clientId;
    private String clientSecret;

    public ClientCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
