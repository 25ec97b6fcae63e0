package account.model;

/**
 * Holds one token string that has no setter, so it is fixed after construction.
 */
public class Token {
    private String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
