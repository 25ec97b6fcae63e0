package account;

import android.text.TextUtils;

public class Credentials {
    public String username;
    public String password;
    /** The state the sign-in redirect carried back. */
    public String state;

    /**
     * True when either field is null or empty. Both must be set for the credentials to count as
     * complete.
     */
    public boolean isIncomplete() {
        return TextUtils.isEmpty(username) || TextUtils.isEmpty(password);
    }
}
