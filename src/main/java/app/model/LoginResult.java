/*
 * Pairs a result code with the user response it came with; both fields are set only in the
 * constructor.
 */
package app.model;

import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

public class LoginResult {

    private int code;
    private UserResponse user;

    public LoginResult(int code, UserResponse user) {
        this.code = code;
        this.user = user;
    }

    public int getCode() {
        return code;
    }

    public UserResponse getUser() {
        return user;
    }
}
