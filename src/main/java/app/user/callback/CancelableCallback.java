package app.user.callback;

/**
 * Success carries no code; failure carries a code and message.
 */
public interface CancelableCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
