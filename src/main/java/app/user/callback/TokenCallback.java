/*
 * Receives a token string, or a failure code and message.
 */
package app.user.callback;

public interface TokenCallback {
    void onSuccess(String token);

    void onFailure(int code, String message);
}
