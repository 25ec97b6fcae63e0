package app.user.callback;

/**
 * Cancellation is reported apart from failure, so it carries no code.
 */
public interface CancelableCallback {
    void onCancel();

    void onFailure(int code, String message);
}
