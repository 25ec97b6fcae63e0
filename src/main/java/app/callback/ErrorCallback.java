package app.callback;

/**
 * Reports an unsuccessful call through either onFailed or onError, each with a code.
 */
public interface ErrorCallback {

    void onFailed(int code, String message);

    void onError(int code, String message);
}
