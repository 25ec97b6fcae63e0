package account.model;

public class PassportInfo {
    private String passportId;
    private String password;
    private String passportPhone;
    private String captcha;

    /**
     * Takes id, password and captcha, but no phone. Only the password can be changed after
     * construction.
     */
    public PassportInfo(String passportId, String password, String captcha) {
        this.passportId = passportId;
        this.password = password;
        this.captcha = captcha;
    }

    public String getPassportId() {
        return passportId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getPassportPhone() {
        return passportPhone;
    }

    public String getCaptcha() {
        return captcha;
    }
}
