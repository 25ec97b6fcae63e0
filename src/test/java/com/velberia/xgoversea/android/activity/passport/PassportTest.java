/*
 * Runs the passport account flows screen by screen. Each test builds every activity from the
 * intent its predecessor recorded, types into the fields, clicks, and reads and dismisses the tips
 * dialogs. It then checks login events, the stored user data and the request lines in the server
 * log. makePassport creates an account through AccountPresenter with no screens. openPassportLogin
 * and openConnectTips reach the entry screens, and registerScreens and toCaptchaScreen walk the
 * multi-step flows. Because next pops recorded intents, helpers must run in the order the screens
 * were started.
 */
package com.velberia.xgoversea.android.activity.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.model.PassportInfo;
import account.model.Token;
import app.account.presenter.AccountPresenter;
import app.sdk.core.SdkConfig;
import app.user.callback.CancelableCallback;
import app.user.callback.UserCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.oversea.LoginActivity;
import com.velberia.xgoversea.android.activity.oversea.UserCenterActivity;
import com.velberia.xgoversea.android.api.XGOverseaSDK;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testsupport.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PassportTest extends SdkTestSupport {

    private static final String EMAIL = "player@example.com";
    private static final String PWD = "Secret123";
    /**
     * Same length and mix of letters and digits as PWD, unlike "short", which the register screen
     * rejects by format.
     */
    private static final String WRONG = "Wrong1234";

    // The login screen's passport button, a wrong password refused, the right one logs in.
    @Test
    public void passportLoginFromLoginScreen() {
        initSdk();
        String uid = makePassport(EMAIL, PWD);
        PassportLoginActivity p = openPassportLogin();
        // A wrong password gives the incorrect-password tip and no event. The right one gives
        // exactly one "success:uid:token" event and a stored loginType of 6.
        login(p, EMAIL, WRONG);
        assertEquals("The passport ID or password is incorrect", awaitTips());
        assertTrue(loginEvents.isEmpty());
        login(p, EMAIL, PWD);
        waitForLoginEvents(1);
        assertEquals("success:" + uid + ":" + lastUser.token, loginEvents.get(0));
        assertEquals(1, loginEvents.size());
        assertEquals(6, SdkConfig.getInstance().loadUserData().loginType);
    }

    // onDestroy releases what init registered, so a new init's passport login answers once.
    @Test
    public void afterOnDestroyANewInitsPassportLoginAnswersOnce() {
        initSdk();
        String uid = makePassport(EMAIL, PWD);
        // The first init's passport screen is opened and left; onDestroy runs before a new game
        // activity and a second init.
        openPassportLogin();
        XGOverseaSDK.getInstance().onDestroy();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Events from the first init are removed, so only the second init's events are present.
        initEvents.clear();
        initSdk();
        login(openPassportLogin(), EMAIL, PWD);
        waitForLoginEvents(1);
        // A single entry shows the login was answered once, not once per init.
        assertEquals("[success:" + uid + ":" + lastUser.token + "]", loginEvents.toString());
    }

    // A second init without onDestroy replaces the first one's subscribers: its passport login answers once.
    @Test
    public void aSecondInitsPassportLoginAnswersOnce() {
        initSdk();
        String uid = makePassport(EMAIL, PWD);
        openPassportLogin();
        initEvents.clear();
        initSdk();
        login(openPassportLogin(), EMAIL, PWD);
        waitForLoginEvents(1);
        assertEquals("[success:" + uid + ":" + lastUser.token + "]", loginEvents.toString());
    }

    // Email code sent, second screen takes code and password, account made and logged in.
    @Test
    public void registerFromPassportLogin() {
        initSdk();
        PassportLoginActivity p = openPassportLogin();
        // The register flow reached from the passport login screen logs in as the new user: server
        // type "6" and exactly one login event.
        PassportRegister2Activity r2 = registerScreens(p, EMAIL);
        confirmRegister(r2, server.mailedCode(EMAIL), PWD);
        waitForLoginEvents(1);
        assertEquals("6", server.accountType(lastUser.uid));
        assertEquals(1, loginEvents.size());
    }

    // Image captcha, emailed code and new password, success screen; new password logs in, old no longer.
    @Test
    public void forgottenPassword() {
        initSdk();
        String uid = makePassport(EMAIL, PWD);
        PassportChangePwdActivity c = openChangePassword();
        // The change-password screen takes the code mailed to the address and a new password; the
        // success screen follows once the server answers.
        type(c, R.id.et_captcha, server.mailedCode(EMAIL));
        type(c, R.id.et_password, "NewSecret456");
        click(c, R.id.bt_confirm);
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        next(c, PassportChangePwdSuccessActivity.class);

        // A passport login screen built without an intent. The old password is now refused, and
        // before records the event count so only the event added by the new-password login is
        // checked.
        PassportLoginActivity again = Robolectric.buildActivity(PassportLoginActivity.class).setup().get();
        login(again, EMAIL, PWD);
        assertEquals("The passport ID or password is incorrect", awaitTips());
        int before = loginEvents.size();
        login(again, EMAIL, "NewSecret456");
        waitForLoginEvents(before + 1);
        assertEquals("success:" + uid + ":" + lastUser.token, loginEvents.get(before));
    }

    // Connect an existing passport from the user centre.
    @Test
    public void connectExistingPassportFromUserCenter() throws Exception {
        String guest = guestInUserCenter();
        // server.passport creates the account directly on the server. Logging into it from the
        // connect screen binds it to the guest, whose uid stays the stored user while both account
        // types come to contain "6".
        server.passport(EMAIL, PWD);
        Activity tips = openConnectTips();
        click(tips, R.id.bt_connect);
        PassportConnectActivity c = next(tips, PassportConnectActivity.class);
        type(c, R.id.et_passport_id, EMAIL);
        type(c, R.id.et_password, PWD);
        click(c, R.id.bt_login);
        waitFor(() -> server.accountType(guest).contains("6"));
        waitFor(() -> SdkConfig.getInstance().loadUserData().accountType.contains("6"));
        assertEquals(guest, SdkConfig.getInstance().loadUserData().userId);
    }

    // Register a new passport and connect it, from the tips screen and from the connect screen.
    @Test
    public void registerAndConnectFromUserCenter() {
        String guest = guestInUserCenter();
        Activity tips = openConnectTips();
        click(tips, R.id.bt_register_connect);
        // Register screens reached from the tips carry isBind, so confirming binds to the guest
        // instead of logging in as a new user.
        PassportRegister2Activity r2 = registerScreens(tips, EMAIL);
        assertTrue(r2.getIntent().getBooleanExtra("isBind", false));
        confirmRegister(r2, server.mailedCode(EMAIL), PWD);
        waitFor(() -> SdkConfig.getInstance().loadUserData().accountType.contains("6"));
        assertEquals(guest, SdkConfig.getInstance().loadUserData().userId);
        assertEquals("96", server.accountType(guest));

        // The connect screen built directly also opens the register screen with isBind set when
        // its register button is pressed.
        PassportConnectActivity c = Robolectric.buildActivity(PassportConnectActivity.class).setup().get();
        click(c, R.id.bt_register);
        Intent register = shadowOf(c).getNextStartedActivity();
        assertEquals(PassportRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("isBind", false));
    }

    // 251: after repeated wrong passwords the captcha login opens with the ID, shows the server's
    // captcha; a wrong captcha is refused with a new one, the right one with the password logs in.
    @Test
    public void captchaLoginAfterTooManyWrongPasswords() {
        initSdk();
        String uid = makePassport(EMAIL, PWD);
        PassportLoginActivity p = openPassportLogin();
        // Returns once the server has answered a wrong password with 251, after exactly five
        // tries.
        PassportLoginByCaptchaActivity cap = toCaptchaScreen(p, () -> login(p, EMAIL, WRONG));
        assertEquals(EMAIL, ((EditText) cap.findViewById(R.id.et_passport_id)).getText().toString());
        // The captcha answer the server holds for this device id, read after the captcha screen
        // has loaded its image.
        String shown = server.captchaText(SdkConfig.getInstance().getDeviceId());
        // The current drawable is kept so awaitCaptcha can later tell that a new image replaced
        // it.
        Object image = ((ImageView) cap.findViewById(R.id.img_captcha)).getDrawable();
        type(cap, R.id.et_password, PWD);
        // A wrong answer in every case: whichever of "0000" and "1111" differs from the shown
        // text.
        type(cap, R.id.et_captcha, shown.equals("0000") ? "1111" : "0000");
        click(cap, R.id.bt_login);
        assertEquals("The captcha is incorrect", awaitTips());
        // A refused captcha brings a new image, so the answer is read from the server again before
        // retrying.
        awaitCaptcha(cap, image);
        type(cap, R.id.et_captcha, server.captchaText(SdkConfig.getInstance().getDeviceId()));
        click(cap, R.id.bt_login);
        waitForLoginEvents(1);
        assertEquals("success:" + uid + ":" + lastUser.token, loginEvents.get(0));
    }

    // 251 in bind mode: the connect screen leads to the captcha screen, which binds.
    @Test
    public void connectAfterTooManyWrongPasswordsBindsWithCaptcha() throws Exception {
        String guest = guestInUserCenter();
        server.passport(EMAIL, PWD);
        Activity tips = openConnectTips();
        click(tips, R.id.bt_connect);
        PassportConnectActivity c = next(tips, PassportConnectActivity.class);
        PassportLoginByCaptchaActivity cap = toCaptchaScreen(c, () -> {
            type(c, R.id.et_passport_id, EMAIL);
            type(c, R.id.et_password, WRONG);
            click(c, R.id.bt_login);
        });
        // Reached from the connect screen, the captcha screen carries isBind, and its login binds
        // to the guest instead of switching users.
        assertTrue(cap.getIntent().getBooleanExtra("isBind", false));
        type(cap, R.id.et_password, PWD);
        type(cap, R.id.et_captcha, server.captchaText(SdkConfig.getInstance().getDeviceId()));
        click(cap, R.id.bt_login);
        waitFor(() -> server.accountType(guest).contains("6"));
        waitFor(() -> SdkConfig.getInstance().loadUserData().accountType.contains("6"));
        assertEquals(guest, SdkConfig.getInstance().loadUserData().userId);
    }

    // Register rules: password format (214), wrong code, expired code (601 unlocks the resend link,
    // whose new code then registers).
    @Test
    public void registerRefusesBadPasswordWrongAndExpiredCode() {
        initSdk();
        PassportRegister2Activity r2 = registerScreens(openPassportLogin(), EMAIL);
        // Comparing the request count before and after shows that the bad password was refused on
        // the screen, with no register request sent.
        long requests = requests("/passport/register");
        confirmRegister(r2, server.mailedCode(EMAIL), "short");
        assertEquals(r2.getString(R.string.invalid_password_format), awaitTips());
        assertEquals(requests, requests("/passport/register"));

        // A six-digit code that surely differs from the mailed one.
        confirmRegister(r2, "000000".equals(server.mailedCode(EMAIL)) ? "111111" : "000000", PWD);
        assertEquals("The verification code is incorrect", awaitTips());
        TextView resend = r2.findViewById(R.id.tv_get_captcha);
        // Right after the email is sent, the resend link is not clickable; here the 601 answer is
        // what enables it.
        assertTrue(!resend.isClickable());
        server.failNext("/passport/register", 601, "The verification code has expired, please send a new one");
        confirmRegister(r2, server.mailedCode(EMAIL), PWD);
        assertEquals("The verification code has expired, please send a new one", awaitTips());
        assertTrue(resend.isClickable());
        // Tapping resend mails a new code and disables the link again, and that new code then
        // registers.
        resend.performClick();
        waitFor(() -> !resend.isClickable());
        confirmRegister(r2, server.mailedCode(EMAIL), PWD);
        waitForLoginEvents(1);
        assertTrue(loginEvents.get(0).startsWith("success:"));
    }

    // The resend link tapped twice before the server answers: one countdown runs, and the link comes back.
    @Test
    public void resendTappedTwiceCountsDownOnce() {
        initSdk();
        PassportRegister2Activity r2 = registerScreens(openPassportLogin(), EMAIL);
        TextView resend = r2.findViewById(R.id.tv_get_captcha);
        // Advancing the main looper by 310 seconds lets the countdown from the first email run
        // out, so the link is clickable again.
        ShadowLooper.idleMainLooper(310, TimeUnit.SECONDS);
        assertTrue(resend.isClickable());
        long sent = requests("/passport/register-email");
        resend.performClick();
        resend.performClick();
        // Both requests must have reached the server and half a second must pass, so the answers
        // to both taps can arrive before the text is read.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> requests("/passport/register-email") == sent + 2 && System.currentTimeMillis() > answered);
        // After both answers the text shows the retry_in string for 299 seconds, and another 310
        // seconds bring back get_captcha_again.
        assertEquals(r2.getString(R.string.retry_in, 299), resend.getText().toString());
        ShadowLooper.idleMainLooper(310, TimeUnit.SECONDS);
        assertEquals(r2.getString(R.string.get_captcha_again), resend.getText().toString());
    }

    // 601 on the change-password screen unlocks the resend link; the resent code changes the password.
    @Test
    public void changePasswordExpiredCodeResends() {
        initSdk();
        makePassport(EMAIL, PWD);
        PassportChangePwdActivity c = openChangePassword();
        TextView resend = c.findViewById(R.id.tv_get_captcha);
        // The link starts disabled, because openChangePassword has just had a code mailed.
        assertTrue(!resend.isClickable());
        server.failNext("/passport/change-password", 601, "The verification code has expired, please send a new one");
        type(c, R.id.et_captcha, server.mailedCode(EMAIL));
        type(c, R.id.et_password, "NewSecret456");
        click(c, R.id.bt_confirm);
        assertEquals("The verification code has expired, please send a new one", awaitTips());
        assertTrue(resend.isClickable());
        resend.performClick();
        waitFor(() -> !resend.isClickable());
        // Two forgot-password requests: the one sent by openChangePassword and the resend.
        assertEquals(2, requests("/passport/forgot-password"));
        type(c, R.id.et_captcha, server.mailedCode(EMAIL));
        click(c, R.id.bt_confirm);
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        next(c, PassportChangePwdSuccessActivity.class);
    }

    // Local checks: an empty ID, password or captcha is refused on the screen with no request.
    @Test
    public void emptyFieldsRefusedBeforeAnyRequest() {
        initSdk();
        PassportLoginActivity p = openPassportLogin();
        long requests = requests("/passport/login");
        // Each empty field is refused with a string resource, and the /passport/login request
        // count stays the same.
        login(p, "", PWD);
        assertEquals(p.getString(R.string.account_not_allow_empty), awaitTips());
        login(p, EMAIL, "");
        assertEquals(p.getString(R.string.pwd_not_allow_empty), awaitTips());
        assertEquals(requests, requests("/passport/login"));

        Intent i = new Intent().putExtra("passportId", EMAIL);
        // The captcha screen built with only passportId in its intent loads its own image. A
        // password with no captcha is then refused locally.
        PassportLoginByCaptchaActivity cap = Robolectric.buildActivity(PassportLoginByCaptchaActivity.class, i).setup().get();
        awaitCaptcha(cap, null);
        requests = requests("/passport/login");
        type(cap, R.id.et_password, PWD);
        click(cap, R.id.bt_login);
        assertEquals(p.getString(R.string.captcha_not_allow_empty), awaitTips());
        assertEquals(requests, requests("/passport/login"));
        assertTrue(loginEvents.isEmpty());
    }

    // ---- helpers ----

    /** A passport made the way the register screens make it: email code, then code and password. */
    private String makePassport(String email, String password) {
        // A one-element array lets the anonymous callbacks set the result, and waitFor polls until
        // it is set. sendEmailCode must succeed first, because registerAccount uses the code the
        // server mailed to that address. On failure the string "failed" and the code are returned
        // instead of a uid, so a caller comparing uids then fails.
        final String[] uid = {null};
        AccountPresenter.getInstance().sendEmailCode(new CancelableCallback() {
            public void onSuccess() {
                AccountPresenter.getInstance().registerAccount(new UserCallback() {
                    public void onSuccess(UserResponse r) { uid[0] = r.uid; }
                    public void onUserRequestFailure(int code, String msg) { uid[0] = "failed " + code; }
                }, new PassportInfo(email, password, server.mailedCode(email)));
            }
            public void onFailure(int code, String msg) { uid[0] = "failed " + code; }
        }, new Token(email));
        waitFor(() -> uid[0] != null);
        return uid[0];
    }

    /** Forgotten password from the passport login screen, through the image captcha. */
    private PassportChangePwdActivity openChangePassword() {
        // The forgot-password screen must show its captcha image before the answer is read.
        // Confirming then has a code mailed and starts the change screen once the server answers.
        PassportLoginActivity p = openPassportLogin();
        click(p, R.id.tv_forget_pwd);
        PassportForgotPwdActivity f = next(p, PassportForgotPwdActivity.class);
        awaitCaptcha(f, null);
        type(f, R.id.et_passport_id, EMAIL);
        type(f, R.id.et_captcha, server.captchaText(SdkConfig.getInstance().getDeviceId()));
        click(f, R.id.bt_confirm);
        waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
        return next(f, PassportChangePwdActivity.class);
    }

    private PassportLoginActivity openPassportLogin() {
        // SDK login opens LoginActivity from game, and its login_button3 leads to the passport
        // login screen.
        XGOverseaSDK.getInstance().login(game);
        LoginActivity login = next(game, LoginActivity.class);
        click(login, R.id.login_button3);
        return next(login, PassportLoginActivity.class);
    }

    /** A guest logged in, with the user centre's passport button pressed: the connect tips screen. */
    private Activity openConnectTips() {
        XGOverseaSDK.getInstance().openUserCenter(game);
        UserCenterActivity center = next(game, UserCenterActivity.class);
        click(center, R.id.login_button3);
        return next(center, PassportConnectTipsActivity.class);
    }

    private String guestInUserCenter() {
        initSdk();
        XGOverseaSDK.getInstance().guestLogin();
        waitForLoginEvents(1);
        // The starts left on game by the guest login are cleared, so next(game, ...) in
        // openConnectTips finds the user centre first.
        shadowOf(game).clearNextStartedActivities();
        return lastUser.uid;
    }

    /** The register screens from a screen whose register button was pressed, up to the second screen. */
    private PassportRegister2Activity registerScreens(Activity from, String email) {
        // Only the passport login screen needs its register button pressed here; from the tips
        // screen the caller has already clicked bt_register_connect.
        if (from instanceof PassportLoginActivity) {
            click(from, R.id.bt_register);
        }
        PassportRegisterActivity r = next(from, PassportRegisterActivity.class);
        type(r, R.id.et_passport_id, email);
        ((CheckBox) r.findViewById(R.id.cb_agreement)).setChecked(true);
        click(r, R.id.bt_send_email);
        // The second screen starts only after the server answers the email request.
        waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
        return next(r, PassportRegister2Activity.class);
    }

    private void confirmRegister(PassportRegister2Activity r2, String code, String password) {
        type(r2, R.id.et_captcha, code);
        type(r2, R.id.et_password, password);
        click(r2, R.id.bt_confirm);
    }

    /** Wrong passwords until the server answers 251; its tip's confirm opens the captcha screen. */
    private PassportLoginByCaptchaActivity toCaptchaScreen(Activity from, Runnable wrongLogin) {
        // Repeats the wrong login, dismissing each tip, until a tip other than the
        // incorrect-password one appears; that tip must be the 251 text, on the fifth try.
        // Pressing confirm on it through awaitTips starts the captcha screen from the same
        // activity.
        String tip;
        int tries = 0;
        do {
            wrongLogin.run();
            tip = awaitTips();
            tries++;
        } while (tip.startsWith("The passport ID or password is incorrect"));
        assertEquals("Too many wrong passwords, please enter the captcha", tip);
        assertEquals(5, tries);
        PassportLoginByCaptchaActivity cap = next(from, PassportLoginByCaptchaActivity.class);
        awaitCaptcha(cap, null);
        return cap;
    }

    private void login(PassportLoginActivity p, String id, String password) {
        type(p, R.id.et_passport_id, id);
        type(p, R.id.et_password, password);
        click(p, R.id.bt_login);
    }

    /** Waits until the screen shows a captcha image other than old. */
    private static void awaitCaptcha(Activity screen, Object old) {
        // Compares by identity, so an unchanged drawable object keeps it waiting; a null old waits
        // for any image.
        ImageView image = screen.findViewById(R.id.img_captcha);
        waitFor(() -> image.getDrawable() != null && image.getDrawable() != old);
    }

    private long requests(String path) {
        // The path is matched with a space on each side, so "/passport/register" does not also
        // count "/passport/register-email" lines.
        return server.log().stream().filter(line -> line.contains(" " + path + " ")).count();
    }

    /** Waits for the tips dialog, returns its message and presses its confirm button. */
    private static String awaitTips() {
        // Waits until the latest dialog is showing and has dialog_content, so only a dialog with a
        // message is taken.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        String text = ((TextView) d.findViewById(R.id.dialog_content)).getText().toString();
        // Pressing confirm lets the flow go on; after a 251 tip it is what starts the captcha
        // screen.
        d.findViewById(R.id.dialog_rightBtn).performClick();
        waitFor(() -> true);
        return text;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the next start recorded on from and checks that it targets type. It fails with the
        // starting screen's name when nothing was started, otherwise builds the activity through
        // resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        // Clicks without waiting; callers follow with awaitTips or a waitFor on the expected
        // result.
        screen.findViewById(id).performClick();
    }
}
