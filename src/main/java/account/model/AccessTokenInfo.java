package account.model;

public class AccessTokenInfo {
    private String email;
    private String newPassword;
    private String captcha;

    /**
     * The arguments are email, newPassword, captcha in that order. Only email and newPassword can
     * change after construction.
     */
    public AccessTokenInfo(String email, String newPassword, String captcha) {
        this.newPassword = newPassword;
        this.email = email;
        this.captcha = captcha;
    }

    public String getEmail() {
        return email;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getCaptcha() {
        return captcha;
    }
}
