package account.model;

/**
 * Holds a passport id and captcha that are set only through the constructor.
 */
public class ClientCredentials {
    private String passportId;
    private String captcha;

    public ClientCredentials(String passportId, String captcha) {
        this.passportId = passportId;
        this.captcha = captcha;
    }

    public String getPassportId() {
        return passportId;
    }

    public String getCaptcha() {
        return captcha;
    }
}
