/*
 * Tests the three account-move calls of XGOverseaSDK under Robolectric. transMarUser signs in
 * through the browser and MarvelousAuthActivity, transOldUser binds this device's guest account,
 * and migrate reads a code from the clipboard. Each test clicks the dialogs' views by id and
 * answers the sign-in screens with result intents. It then checks what the game's login callback
 * got and the bind lines the server recorded, written as "uid type:id" with Google 1, Apple 7 and
 * guest 9. The helpers are meant to be chained in order: init, reach a dialog, pick a provider,
 * confirm success.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import app.sdk.core.SdkConfig;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.AppleSignInActivity;
import com.velberia.xgoversea.android.activity.MarvelousAuthActivity;
import com.velberia.xgoversea.android.activity.oversea.LoginActivity;
import com.velberia.xgoversea.android.api.XGOverseaSDK;
import com.velberia.xgoversea.android.api.callback.InitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;
import testsupport.SdkTestSupport;

/** transMarUser, transOldUser and migrate, through XGOverseaSDK and the dialogs' buttons. */
@RunWith(RobolectricTestRunner.class)
public class MigrateTest extends SdkTestSupport {

    @Override
    protected void configure(StandInServer server) {
        // The tests click login_button0 to get the Google sign-in and login_button4 to get
        // AppleSignInActivity, so these login types must be offered.
        server.config("loginType", new String[]{"Google", "Facebook", "Twitter", "Passport", "appleid"});
    }

    /** The 10-argument init, with the stand-in as the Marvelous sign-in host and account service. */
    protected void initWithMarvelous() {
        // server.url() goes in twice: once as the sign-in host the browser is sent to, and once as
        // the account service. "client" becomes the client_id that signInWithMarvelous checks on
        // the authorization URL.
        XGOverseaSDK.getInstance().init(game, APP_ID, APP_KEY, GAME_KEY, "product", GAME_KEY, "client",
                server.url(), server.url(), new InitCallback() {
                    public void onInitSuccess() { initEvents.add("success"); }
                    public void onInitFailed() { initEvents.add("failed"); }
                });
        waitFor(() -> !initEvents.isEmpty());
        // Only the first init event is checked, so a failure reported after a success would go
        // unnoticed here.
        assertEquals("success", initEvents.get(0));
    }

    /**
     * ShadowDialog keeps the dialog shown most recently. Each helper therefore acts on whatever
     * the SDK opened last, which is why tests wait for a view id that only the expected dialog
     * has.
     */
    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(int id) {
        latest().findViewById(id).performClick();
        waitFor(() -> true);
    }

    protected void setClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", text));
    }

    protected String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // This throws if nothing was ever put on the clipboard. The tests read it only after
        // setClipboard, so an empty string means the SDK replaced the code with an empty text
        // clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The Google button of the migrate dialog, answered by the sign-in stand-in. */
    protected void pickGoogle() {
        click(R.id.login_button0);
        // The sign-in intent the SDK started is reused as the result. The Google id and auth code
        // are added as extras, and the result goes back with request code 1 as an OK result.
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        XGOverseaSDK.getInstance().onActivityResult(1, Activity.RESULT_OK, signIn
                .putExtra("google_id", "g-player").putExtra("google_server_auth_code", "g-code"));
    }

    /** Waits for the success dialog, confirms it, and returns what the game's callback received. */
    protected String confirmSuccess() {
        String tips = SdkConfig.getInstance().getStringResource("migrate_success_tips");
        // Waits until the latest dialog's content equals the migrate_success_tips string. Other
        // dialogs with a dialog_content view, such as the error dialog, do not match.
        waitFor(() -> latest().isShowing() && latest().findViewById(R.id.dialog_content) != null
                && tips.equals(((TextView) latest().findViewById(R.id.dialog_content)).getText().toString()));
        // The login callback fires only after the right button of the success dialog is pressed,
        // so loginEvents is read after this click.
        click(R.id.dialog_rightBtn);
        waitForLoginEvents(1);
        return loginEvents.get(0);
    }

    /** From the confirm dialog: agreement ticked, Google picked; the game gets uid, bound to the Google id. */
    protected void migrateWithGoogleAs(String uid) {
        ((android.widget.CheckBox) latest().findViewById(R.id.checkbox)).setChecked(true);
        click(R.id.bt_go_migrate);
        pickGoogle();
        String result = confirmSuccess();
        // Login events read "success:uid:token", and the token must be the one lastUser holds
        // after the bind.
        assertEquals("success:" + uid + ":" + lastUser.token, result);
        // "1:g-player" is Google's type with the id given in pickGoogle, bound to the uid named in
        // the confirm dialog's title.
        assertEquals(uid + " 1:g-player", server.binds().get(0));
    }

    /** transMarUser up to the migrate dialog: the Marvelous button, the browser, the redirect into the app. */
    protected void signInWithMarvelous() throws Exception {
        initWithMarvelous();
        XGOverseaSDK.getInstance().transMarUser(game);
        click(R.id.bt_marLogin);
        Uri auth = shadowOf(game).getNextStartedActivity().getData();
        // The browser is sent to the sign-in host's /marvelous/authorization with the client_id
        // from init; any other host or path fails here.
        assertTrue(auth.toString().startsWith(server.url() + "/marvelous/authorization?"));
        assertEquals("client", auth.getQueryParameter("client_id"));
        // The test does the browser's part, so the SDK sees the same redirect intent a real
        // browser would deliver.
        redirect(auth);
        // bt_guest_login belongs to the migrate dialog that follows a sign-in, so reaching it
        // shows the redirect was accepted.
        waitFor(() -> latest().isShowing() && latest().findViewById(R.id.bt_guest_login) != null);
    }

    /** The browser's part: the stand-in answers 302 to the redirect, which opens the app. */
    protected void redirect(Uri auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(auth.toString()).openConnection();
        // Turning off redirects keeps the 302 and its Location header readable, instead of the
        // connection following the redirect.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The redirect intent must resolve through the manifest to MarvelousAuthActivity.
        // Otherwise a browser could not reopen the app, even if starting the activity directly
        // would still work.
        assertEquals(MarvelousAuthActivity.class.getName(),
                game.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        Robolectric.buildActivity(MarvelousAuthActivity.class, redirect).setup();
    }

    /** migrate with the code on the clipboard up to the confirm dialog; returns the uid its tips name. */
    protected String checkCode(String clip) {
        setClipboard(clip);
        XGOverseaSDK.getInstance().migrate(game);
        // The checkbox appears only in the confirm dialog, which shows after the server accepts
        // the code.
        waitFor(() -> latest() != null && latest().isShowing() && latest().findViewById(R.id.checkbox) != null);
        // Takes the third space-separated word of the title as the uid; a title with fewer words
        // throws ArrayIndexOutOfBoundsException.
        return ((TextView) latest().findViewById(R.id.ks_actionbar_title)).getText().toString().split(" ")[2];
    }

    @Test
    public void transMarUserMigratesTheMarvelousAccountAsGuest() throws Exception {
        signInWithMarvelous();
        click(R.id.bt_guest_login);
        String result = confirmSuccess();
        String bind = server.binds().get(0);
        // A guest bind is type 9 with this device's id, and the bound uid is the text before the
        // first space.
        assertTrue(bind, bind.endsWith(" 9:" + SdkConfig.getInstance().getDeviceId()));
        assertEquals("success:" + bind.split(" ")[0] + ":" + lastUser.token, result);
    }

    /** A redirect carrying the state of an earlier browser launch is not taken: only the last launch's is. */
    @Test
    public void onlyTheRedirectOfTheLastBrowserLaunchIsTaken() throws Exception {
        initWithMarvelous();
        XGOverseaSDK.getInstance().transMarUser(game);
        // Clicking twice starts the browser twice, each time with its own authorization URL, and
        // the URL from the first click is redirected first.
        click(R.id.bt_marLogin);
        Uri first = shadowOf(game).getNextStartedActivity().getData();
        click(R.id.bt_marLogin);
        Uri last = shadowOf(game).getNextStartedActivity().getData();
        redirect(first);
        redirect(last);
        waitFor(() -> latest().isShowing() && latest().findViewById(R.id.bt_guest_login) != null);
        // Counts server log lines containing "/get/bind": exactly one means the stale redirect
        // made no bind lookup and the last one did.
        assertEquals(1, server.log().stream().filter(l -> l.contains("/get/bind")).count());
    }

    @Test
    public void closingTheTransferDialogIsACancel() {
        initWithMarvelous();
        XGOverseaSDK.getInstance().transMarUser(game);
        click(R.id.actionbar_right);
        // Closing the dialog reports a failure with code 1200, the same code as the cancel button
        // in the migrate flow.
        assertEquals("failed:1200", loginEvents.get(0));
    }

    @Test
    public void transOldUserBindsThisDevicesAccountToAProvider() {
        initSdk();
        XGOverseaSDK.getInstance().guestLogin();
        waitForLoginEvents(1);
        // A login event reads "success:uid:token", so the second colon-separated part is the guest
        // uid that must be bound.
        String oldUid = loginEvents.remove(0).split(":")[1];
        XGOverseaSDK.getInstance().transOldUser(game);
        click(R.id.bt_bind);
        pickGoogle();
        String result = confirmSuccess();
        assertEquals(oldUid + " 1:g-player", server.binds().get(0));
        assertEquals("success:" + oldUid + ":" + lastUser.token, result);
    }

    @Test
    public void migrateMovesTheAccountOfTheClipboardCode() {
        initSdk();
        // The clipboard format is "com.marvelous:" followed by the code the server issued.
        String uid = checkCode("com.marvelous:" + server.issueMigrateCode(null));
        click(R.id.tv_agreementUrl);
        // The agreement link opens the server's /agreement/pp page in a separate activity while
        // the confirm dialog stays.
        assertEquals(server.url() + "/agreement/pp", shadowOf(game).getNextStartedActivity().getDataString());
        migrateWithGoogleAs(uid);
        // After a successful migrate the code is cleared from the clipboard, so it will not be
        // read again.
        assertEquals("", clipboard());
    }

    @Test
    public void appleButtonOpensTheAppleScreenWhoseCodeReachesTheMigrateBind() {
        initSdk();
        String uid = checkCode("com.marvelous:" + server.issueMigrateCode(null));
        ((android.widget.CheckBox) latest().findViewById(R.id.checkbox)).setChecked(true);
        click(R.id.bt_go_migrate);
        click(R.id.login_button4);
        // The request code is read back from the started intent rather than assumed, unlike
        // pickGoogle's fixed 1.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(AppleSignInActivity.class.getName(), started.intent.getComponent().getClassName());
        AppleSignInActivity apple = Robolectric.buildActivity(AppleSignInActivity.class, started.intent).setup().get();
        WebView page = apple.findViewById(R.id.wv_apple_login);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://appleid.apple.com/auth/authorize?"));
        String redirect = apple.getString(R.string.apple_login_redirect_url);
        // The redirect carries code and id_token in the URL fragment, and the activity must catch
        // it by this URL and finish with them as its result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect + "#code=a-code&id_token=a-id");
        assertTrue(apple.isFinishing());
        XGOverseaSDK.getInstance().onActivityResult(started.requestCode, shadowOf(apple).getResultCode(),
                shadowOf(apple).getResultIntent());
        String result = confirmSuccess();
        assertEquals("success:" + uid + ":" + lastUser.token, result);
        // The Apple bind stores the id token "a-id" under type 7, not the authorization code.
        assertEquals(uid + " 7:a-id", server.binds().get(0));
    }

    @Test
    public void theLoginScreensAppleButtonLogsInWithTheAppleCodeAndIdToken() {
        initSdk();
        XGOverseaSDK.getInstance().login(game);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.login_button4).performClick();
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(AppleSignInActivity.class.getName(), started.getComponent().getClassName());
        // receiveResult hands the result straight to LoginActivity, which owns the Apple request
        // in this flow.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("code", "a-code").putExtra("id_token", "a-id"));
        waitForLoginEvents(1);
        assertEquals("success:" + lastUser.uid + ":" + lastUser.token, loginEvents.get(0));
        // A login by Apple creates or finds an account whose type the server records as "7".
        assertEquals("7", server.accountType(lastUser.uid));
    }

    // ---- rules ----

    @Test
    public void onlyTheTextBetweenTheFirstTwoColonsIsTheCodeAndWithoutACodeTheChoiceIsOffered() {
        initSdk();
        String code = server.issueMigrateCode(null);
        // Only the text between the first and second colon is the code, so a trailing
        // ":sent-by-mail" still reaches the confirm dialog.
        checkCode("com.marvelous:" + code + ":sent-by-mail");
        setClipboard(code);
        XGOverseaSDK.getInstance().migrate(game);
        // A clip without the "com.marvelous:" prefix gives no code, so the dialog offering the
        // Marvelous sign-in opens instead.
        waitFor(() -> latest().isShowing() && latest().findViewById(R.id.bt_marLogin) != null);
        latest().dismiss();
        // A copied link is a clip without text: no code either.
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/page")));
        XGOverseaSDK.getInstance().migrate(game);
        waitFor(() -> latest().isShowing() && latest().findViewById(R.id.bt_marLogin) != null);
        // Opening the choice dialog is neither a success nor a failure, so the callback has had no
        // event.
        assertTrue(loginEvents.isEmpty());
    }

    @Test
    public void aWrongCodeShowsTheServerErrorAndClearsTheClipboard() {
        initSdk();
        setClipboard("com.marvelous:NOSUCHCODE");
        XGOverseaSDK.getInstance().migrate(game);
        waitFor(() -> latest() != null && latest().isShowing());
        // The error text is the server's message, shown as given.
        assertEquals("The migrate code is invalid",
                ((TextView) latest().findViewById(R.id.dialog_content)).getText().toString());
        assertEquals("", clipboard());
        click(R.id.dialog_rightBtn);
        // The callback fails with 210 only when the error dialog is confirmed, not when it opens.
        assertEquals("failed:210", loginEvents.get(0));
    }

    @Test
    public void withoutACodeAndWithoutTheOldNewChoiceTheLoginScreenOpens() {
        // With this flag false, migrate skips the choice dialog when there is no code and opens
        // LoginActivity instead.
        server.config("showChoiceOldNewUser", false);
        initSdk();
        XGOverseaSDK.getInstance().migrate(game);
        waitFor(() -> true);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(loginEvents.isEmpty());
    }

    @Test
    public void migratingNeedsTheAgreementTickedAndCancelIsACancel() {
        initSdk();
        checkCode("com.marvelous:" + server.issueMigrateCode(null));
        Dialog confirm = latest();
        click(R.id.bt_go_migrate);
        assertEquals(SdkConfig.getInstance().getStringResource("have_not_agreed_to_the_agreement"),
                ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isShowing());
        assertEquals(confirm, latest());
        click(R.id.bt_cancel_migrate);
        assertFalse(confirm.isShowing());
        assertEquals("failed:1200", loginEvents.get(0));
        // A cancel reports 1200 and leaves the server without any bind.
        assertTrue(server.binds().isEmpty());
    }

    @Test
    public void aCodeMovesItsOwnAccountAfterACancelledCodeAndAClosedMarvelousSignIn() throws Exception {
        signInWithMarvelous();
        // Closing the Marvelous migrate dialog reports a cancel, then the migrate flow starts from
        // a fresh clipboard code.
        click(R.id.actionbar_right);
        String cancelled = checkCode("com.marvelous:" + server.issueMigrateCode(null));
        click(R.id.bt_cancel_migrate);
        loginEvents.clear();
        String uid = checkCode("com.marvelous:" + server.issueMigrateCode(null));
        // Each issued code names a different account, so this shows the second check replaced the
        // cancelled one's uid.
        assertFalse(uid.equals(cancelled));
        migrateWithGoogleAs(uid);
    }

    @Test
    public void aGuestAfterACheckedCodeBindsByTheCodeNotByAMarvelousPair() {
        initSdk();
        String uid = checkCode("com.marvelous:" + server.issueMigrateCode(null));
        ((android.widget.CheckBox) latest().findViewById(R.id.checkbox)).setChecked(true);
        click(R.id.bt_go_migrate);
        click(R.id.bt_guest_login);
        String result = confirmSuccess();
        assertEquals("success:" + uid + ":" + lastUser.token, result);
        // After a code check, the guest choice binds the code's uid with type 9 and the device id,
        // not the account from a Marvelous sign-in.
        assertEquals(uid + " 9:" + SdkConfig.getInstance().getDeviceId(), server.binds().get(0));
    }
}
