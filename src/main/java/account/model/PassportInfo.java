package account.model;

public class PassportInfo {
    private String passportId;
    private String passportName;
    private String passportPhone;
    private String passportEmail;

    /**
     * Takes id, name and email, but no phone. Only the name can be changed after construction.
     */
    public PassportInfo(String passportId, String passportName, String passportEmail) {
        this.passportId = passportId;
        this.passportName = passportName;
        this.passportEmail = passportEmail;
    }

    public String getPassportId() {
        return passportId;
    }

    public void setPassportName(String passportName) {
        this.passportName = passportName;
    }

    public String getPassportName() {
        return passportName;
    }

    public String getPassportPhone() {
        return passportPhone;
    }

    public String getPassportEmail() {
        return passportEmail;
    }
}
