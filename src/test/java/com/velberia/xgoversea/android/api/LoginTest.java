/*
 * Drives the login paths the game can take against the test server. Each test calls initSdk, then
 * starts login, logout or getBind and acts on the LoginActivity the SDK starts from the game
 * activity, feeding platform sign-in results back through Robolectric shadows. Outcomes arrive in
 * loginEvents as "success:uid:token", "failed:code", "cancel" or "logout", with lastUser holding
 * the latest account. The server's log and accountType show which endpoint each path used and
 * which type the account got: 1 Google, 3 Facebook, 5 Twitter, 9 guest. Tests that log in twice
 * rely on the account saved by the first login.
 */
package com.velberia.xgoversea.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.oversea.LoginActivity;
import com.velberia.xgoversea.android.activity.oversea.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.sdk.core.PlatformManager;
import app.sdk.core.SdkConfig;
import testsupport.SdkTestSupport;

/** The game's login, logout, guest and bind calls, through XGOverseaSDK and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestSupport {

    private XGOverseaSDK sdk() {
        return XGOverseaSDK.getInstance();
    }

    /** The login screen the SDK just started from the game. */
    private LoginActivity loginScreen() {
        Intent started = shadowOf(game).getNextStartedActivity();
        // Fails here if the SDK started anything other than the login screen.
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    /** Clicks a platform button on the login screen, then hands its sign-in result back to the screen. */
    private void signInOnScreen(LoginActivity screen, int button, Intent result) {
        screen.findViewById(button).performClick();
        // Robolectric records a start for result as a plain started activity too, so that entry is
        // popped as well; later checks on the screen then see only new starts.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        // Delivers the result to the screen's onActivityResult as if the sign-in screen had
        // returned OK.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    private static Intent google(String id) {
        // Shapes a Google sign-in result; for example id "g-1" gives server auth code "auth-g-1".
        return new Intent().putExtra("google_id", id).putExtra("google_server_auth_code", "auth-" + id);
    }

    private String lastUid() {
        return lastUser.uid;
    }

    private void clickDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
    }

    private void guestLoginOnce() {
        sdk().guestLogin();
        // Waits for one event more than are already recorded, so it works whether or not earlier
        // logins happened.
        waitForLoginEvents(loginEvents.size() + 1);
    }

    @Test
    public void loginWithOnlyGuestSilentLoginLogsInAsGuest() {
        // With this flag login skips the screen and logs straight in as a guest, type 9.
        server.config("onlyGuestSilentLogin", true);
        initSdk();
        sdk().login(game);
        waitForLoginEvents(1);
        assertEquals("success:" + lastUid() + ":" + lastUser.token, loginEvents.get(0));
        assertEquals("9", server.accountType(lastUid()));
        assertTrue(sdk().isGuestLogin());
    }

    @Test
    public void loginScreenHasOneButtonPerConfiguredType() {
        initSdk();
        sdk().login(game);
        LoginActivity screen = loginScreen();
        int[] buttons = {R.id.login_button0, R.id.login_button1, R.id.login_button2, R.id.login_button3, R.id.login_button4};
        // The server's default config names four types, so buttons 0 to 3 are visible and button 4
        // is gone.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals("button " + i, i < 4 ? View.VISIBLE : View.GONE, screen.findViewById(buttons[i]).getVisibility());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_guest_login).getVisibility());
    }

    @Test
    public void googleButtonLogsInWithTheSignInResult() {
        initSdk();
        sdk().login(game);
        signInOnScreen(loginScreen(), R.id.login_button0, google("g-1"));
        waitForLoginEvents(1);
        assertTrue(loginEvents.get(0).startsWith("success:"));
        assertEquals("1", server.accountType(lastUid()));
        assertFalse(sdk().isGuestLogin());
    }

    @Test
    public void facebookButtonLogsInWithTheSignInResult() {
        initSdk();
        sdk().login(game);
        signInOnScreen(loginScreen(), R.id.login_button1,
                new Intent().putExtra("fb_user_id", "fb-1").putExtra("fb_token", "fb-token"));
        waitForLoginEvents(1);
        assertTrue(loginEvents.get(0).startsWith("success:"));
        assertEquals("3", server.accountType(lastUid()));
    }

    @Test
    public void twitterButtonLogsInWithTheSignInResult() {
        initSdk();
        sdk().login(game);
        signInOnScreen(loginScreen(), R.id.login_button2,
                new Intent().putExtra("tw_user_id", 42L).putExtra("tw_token", "tw-token").putExtra("tw_secret", "s"));
        waitForLoginEvents(1);
        assertTrue(loginEvents.get(0).startsWith("success:"));
        assertEquals("5", server.accountType(lastUid()));
    }

    /** Screens opened while the SDK holds no config (its fetch failed) show the default login types. */
    @Test
    public void screensOpenedWithoutAConfigUseTheDefaults() {
        server.failNext("/sdk/config", 500, "maintenance");
        initSdk();
        // Built with no intent from the SDK, so these screens rely on whatever config the SDK
        // holds, here none.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button1).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.bt_guest_login).getVisibility());
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, center.findViewById(R.id.login_button1).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.logout_button).getVisibility());
    }

    @Test
    public void guestButtonLogsInAsGuest() {
        initSdk();
        sdk().login(game);
        loginScreen().findViewById(R.id.bt_guest_login).performClick();
        waitForLoginEvents(1);
        assertTrue(loginEvents.get(0).startsWith("success:"));
        assertTrue(sdk().isGuestLogin());
    }

    @Test
    public void closingTheLoginScreenCancels() {
        initSdk();
        sdk().login(game);
        LoginActivity screen = loginScreen();
        // The right action bar button closes the screen; cancel is reported at once, with no wait.
        screen.findViewById(R.id.actionbar_right).performClick();
        assertEquals("[cancel]", loginEvents.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedAccountLogsInAgainByToken() {
        initSdk();
        guestLoginOnce();
        String uid = lastUid();
        // The second login finds the saved guest account and logs in by token rather than opening
        // the screen, so the same uid comes back.
        sdk().login(game);
        waitForLoginEvents(2);
        assertEquals(uid, lastUid());
        assertTrue(server.log().stream().anyMatch(l -> l.contains("/sdk/login/third-party-token -> 200/0")));
    }

    @Test
    public void savedGoogleAccountSignsInToGoogleAgainThroughTheGamesActivityResult() {
        initSdk();
        sdk().login(game);
        signInOnScreen(loginScreen(), R.id.login_button0, google("g-2"));
        waitForLoginEvents(1);
        String uid = lastUid();

        sdk().login(game);
        // For a saved Google account the SDK starts Google sign-in from the game with request code
        // 1, and the game has to forward the result through onActivityResult.
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        sdk().onActivityResult(asked.requestCode, Activity.RESULT_OK, google("g-2"));
        waitForLoginEvents(2);
        assertEquals("success:" + uid + ":" + lastUser.token, loginEvents.get(1));
    }

    /** A Google sign-in result reaching the platform when no login callback was set is taken without a crash. */
    @Test
    public void aGoogleSignInWithoutALoginCallbackIsIgnored() {
        initSdk();
        // Calls the handler registered under type 1 directly with a null callback, bypassing
        // XGOverseaSDK.login, so no login event can follow.
        PlatformManager.getInstance().getHandlers().get(1).login(game, null);
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        sdk().onActivityResult(asked.requestCode, Activity.RESULT_OK, google("g-6"));
        assertTrue(loginEvents.isEmpty());
    }

    @Test
    public void answer22OffersRestoreAndRestoreLogsIn() {
        initSdk();
        guestLoginOnce();
        String uid = lastUid();
        // Answer code 22 makes the SDK show a restore dialog; its right button leads to
        // /sdk/account/restore and then the login completes for the same uid.
        server.failNext("/sdk/login/third-party-token", 22, "This account has been cancelled. Restore it?");
        sdk().login(game);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialog(R.id.dialog_rightBtn);
        waitForLoginEvents(2);
        assertEquals(uid, lastUid());
        assertTrue(server.log().stream().anyMatch(l -> l.contains("/sdk/account/restore -> 200/0")));
    }

    @Test
    public void expiredLoginOpensTheLoginScreenAgain() {
        initSdk();
        guestLoginOnce();
        // A negative lifetime leaves the saved token expired, so the token login fails and the
        // login screen opens again.
        server.tokenTtl(-1);
        sdk().login(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        loginScreen();
        assertFalse(SdkConfig.getInstance().isLoggedIn());

        // A platform login the server answers 201 opens the screen again too.
        sdk().login(game);
        // Set after the screen opens but before the sign-in, so the verify call that follows the
        // Google result answers 201.
        server.failNext("/sdk/account/verify", 201, "expired");
        signInOnScreen(loginScreen(), R.id.login_button0, google("g-3"));
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        loginScreen();
        // Only the first guest login was reported; neither expired path adds an event.
        assertEquals(1, loginEvents.size());
    }

    @Test
    public void logoutAfterConfirmLogsOutPlatformsAndClearsTheAccount() {
        initSdk();
        sdk().login(game);
        signInOnScreen(loginScreen(), R.id.login_button0, google("g-4"));
        waitForLoginEvents(1);
        sdk().logout(game);
        // Logout asks for confirmation first; the right dialog button confirms, and only then do
        // the logout event, the cleared account and the cleared Google sign-in follow.
        clickDialog(R.id.dialog_rightBtn);
        assertEquals("logout", loginEvents.get(1));
        assertFalse(SdkConfig.getInstance().isLoggedIn());
        assertNull(com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(game));
    }

    @Test
    public void getBindOpensTheLoginScreenWhoseLoginsQueryTheBindEndpoint() {
        initSdk();
        // getBind opens the same login screen, but its logins go to /sdk/bind/get and never to
        // /sdk/account/verify.
        sdk().getBind(game);
        signInOnScreen(loginScreen(), R.id.login_button0, google("g-5"));
        waitForLoginEvents(1);
        sdk().getBind(game);
        loginScreen().findViewById(R.id.bt_guest_login).performClick();
        waitForLoginEvents(2);
        // Two bind lookups are expected: one for the Google login and one for the guest login.
        assertEquals(2, server.log().stream().filter(l -> l.contains("/sdk/bind/get -> 200/0")).count());
        assertFalse(server.log().stream().anyMatch(l -> l.contains("/sdk/account/verify")));
    }

    @Test
    public void platformsAreRegisteredPerLoginType() {
        server.config("loginType", new String[]{"Google", "Twitter"});
        initSdk();
        // Handlers are keyed by type number, Google 1 and Twitter 5, and no other types are
        // registered.
        assertEquals("[1, 5]", PlatformManager.getInstance().getHandlers().keySet().toString());
        sdk().login(game);
        LoginActivity screen = loginScreen();
        // Two types fill buttons 0 and 1, so button2 is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_button1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.login_button2).getVisibility());
    }

}
