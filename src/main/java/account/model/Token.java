package account.model;

/**
 * Holds one passport id that has no setter, so it is fixed after construction.
 */
public class Token {
    private String passportId;

    public Token(String passportId) {
        this.passportId = passportId;
    }

    public String getPassportId() {
        return passportId;
    }
}
