package app.callback;

/**
 * Reports an account cancellation: onSuccess when the server accepts it, otherwise onError, each
 * with the server's code.
 */
public interface ErrorCallback {

    void onSuccess(int code, String message);

    void onError(int code, String message);
}
