package app.callback;

/**
 * Receives the platform chosen on the migrate login dialog.
 */
public interface ShowListener {

    void loginWithGoogle();

    void loginWithFacebook();

    void loginWithTwitter();

    void loginWithYahoo();

    void loginWithApple();

    void loginWithGameCenter();

    void loginAsGuest();
}
