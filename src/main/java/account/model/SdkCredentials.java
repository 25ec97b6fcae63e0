package account.model;

public class SdkCredentials {
    private String captcha;
    private String account;
    private String password;
    private String region;

    /**
     * Only the account and password are set here. The captcha stays null until setCaptcha is
     * called.
     */
    public SdkCredentials(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getRegion() {
        return region;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
