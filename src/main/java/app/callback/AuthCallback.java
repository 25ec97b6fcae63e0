/*
 * Reports how a platform login ended, with the attempted login type.
 */
package app.callback;

public interface AuthCallback {

    void onLoginSuccess(int loginType, String token, String nickName, String uid);

    void onLoginFailed(int loginType, int code, String message);

}
