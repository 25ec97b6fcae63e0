/*
 * Drives the user centre through XGOverseaSDK after a guest or Google login. Each test builds
 * UserCenterActivity from the intent recorded on game and clicks its buttons. It answers each
 * sign-in request the screen starts for result with an intent carrying that platform's extras. It
 * then checks the account type the server records, which buttons stay enabled, the dialogs, the
 * broadcasts and the login events. initSdk, googleLogin, lastUser, loginEvents, server and waitFor
 * come from SdkTestSupport.
 */
package com.velberia.xgoversea.android.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.passport.PassportConnectTipsActivity;
import com.velberia.xgoversea.android.activity.passport.PassportRegister2Activity;
import com.velberia.xgoversea.android.activity.passport.PassportRegisterActivity;
import com.velberia.xgoversea.android.api.XGOverseaSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.sdk.core.SdkConfig;
import testsupport.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTestSupport {

    /**
     * Initialises, logs in as a guest, waits for the first login event and returns the uid that
     * lastUser then holds.
     */
    private String guestLogin() {
        initSdk();
        XGOverseaSDK.getInstance().guestLogin();
        waitForLoginEvents(1);
        return lastUser.uid;
    }

    /**
     * Opening the user centre only records an intent on game; building the activity from that
     * intent runs its lifecycle through resume, so its views exist.
     */
    private UserCenterActivity openUserCenter() {
        XGOverseaSDK.getInstance().openUserCenter(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /**
     * Clicks in the dialog Robolectric saw last, without waiting; callers that need the result
     * wait for it themselves.
     */
    private static void clickDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /** Binds Google on the screen through the sign-in stand-in: login_button0 is Google in the served config. */
    private void bindGoogle(UserCenterActivity screen, String googleId, String authCode) {
        click(screen, R.id.login_button0);
        // The Google button starts an activity for result with the sign-in action; receiveResult
        // then returns RESULT_OK with the id and server auth code under the extra names the screen
        // reads.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("stub.google.SIGN_IN", request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("google_id", googleId).putExtra("google_server_auth_code", authCode));
    }

    @Test
    public void userCenterShowsAccountAndBindsGoogle() {
        String uid = guestLogin();
        UserCenterActivity screen = openUserCenter();
        String shown = ((TextView) screen.findViewById(R.id.account_text)).getText().toString();
        // The account text starts with the label and ends with two spaces and the uid; the message
        // argument prints the text when the check fails.
        assertTrue(shown, shown.startsWith("Account") && shown.endsWith("  " + uid));
        assertTrue(screen.findViewById(R.id.login_button0).isEnabled());

        bindGoogle(screen, "g-1", "code-1");
        // A successful bind finishes the screen, after which the server's type for the uid reads
        // "91".
        waitFor(screen::isFinishing);
        assertEquals("91", server.accountType(uid));

        // A new screen disables the bound Google button and leaves the Facebook one enabled.
        UserCenterActivity again = openUserCenter();
        assertFalse(again.findViewById(R.id.login_button0).isEnabled());
        assertTrue(again.findViewById(R.id.login_button1).isEnabled());
    }

    @Test
    public void userCenterBindsFacebookAndTwitter() {
        String uid = guestLogin();
        UserCenterActivity screen = openUserCenter();
        // The Facebook bind moves the type to "93", and the Twitter bind after it to "935", so a
        // later bind extends the earlier string instead of replacing it.
        click(screen, R.id.login_button1);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("stub.facebook.LOGIN", request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("fb_user_id", "fb-1").putExtra("fb_token", "fb-token-1"));
        waitFor(screen::isFinishing);
        assertEquals("93", server.accountType(uid));

        screen = openUserCenter();
        assertFalse(screen.findViewById(R.id.login_button1).isEnabled());
        click(screen, R.id.login_button2);
        request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("stub.twitter.AUTHORIZE", request.getAction());
        // tw_user_id is put as a long extra, unlike the string ids used for the other platforms.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("tw_user_id", 77L)
                .putExtra("tw_token", "tw-token").putExtra("tw_secret", "tw-secret"));
        waitFor(screen::isFinishing);
        assertEquals("935", server.accountType(uid));

        screen = openUserCenter();
        // After the Facebook and Twitter binds, only their buttons are disabled; Google and the
        // passport button login_button3 stay enabled.
        assertTrue(screen.findViewById(R.id.login_button0).isEnabled());
        assertFalse(screen.findViewById(R.id.login_button1).isEnabled());
        assertFalse(screen.findViewById(R.id.login_button2).isEnabled());
        assertTrue(screen.findViewById(R.id.login_button3).isEnabled());
    }

    @Test
    public void platformBoundElsewhereOffersSwitchAndConfirmSwitches() {
        initSdk();
        // googleLogin first binds Google id g-2 to its own account, and a guest logs in after
        // that. Binding the same id from the guest's screen then shows a dialog instead of
        // finishing.
        String owner = googleLogin("g-2", "code-2");
        XGOverseaSDK.getInstance().guestLogin();
        waitForLoginEvents(2);
        String guest = lastUser.uid;
        UserCenterActivity screen = openUserCenter();
        bindGoogle(screen, "g-2", "code-2");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirming logs in as the owner: a third login event, the stored user id becomes the
        // owner's, and the guest keeps type "9" because nothing was bound to it.
        clickDialog(R.id.dialog_rightBtn);
        waitForLoginEvents(3);
        assertEquals(owner, lastUser.uid);
        assertEquals(owner, SdkConfig.getInstance().loadUserData().userId);
        assertEquals("9", server.accountType(guest));
    }

    @Test
    public void decliningTheSwitchKeepsTheAccount() {
        initSdk();
        googleLogin("g-3", "code-3");
        XGOverseaSDK.getInstance().guestLogin();
        waitForLoginEvents(2);
        String guest = lastUser.uid;
        UserCenterActivity screen = openUserCenter();
        bindGoogle(screen, "g-3", "code-3");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The left button keeps the guest: no new login event, the stored user is unchanged and
        // the screen stays open.
        clickDialog(R.id.dialog_leftBtn);
        waitFor(() -> true);
        assertEquals(2, loginEvents.size());
        assertEquals(guest, SdkConfig.getInstance().loadUserData().userId);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cancelAccountAsksThenCancelsAndLogsOut() {
        String uid = guestLogin();
        UserCenterActivity screen = openUserCenter();
        // The first click only opens a confirmation dialog, so the account is not yet cancelled on
        // the server. Confirming cancels it and adds "logout" as the second login event.
        click(screen, R.id.cancel_account_button);
        assertFalse(server.isCancelled(uid));
        clickDialog(R.id.dialog_rightBtn);
        waitForLoginEvents(2);
        assertEquals("logout", loginEvents.get(1));
        assertTrue(server.isCancelled(uid));
    }

    @Test
    public void logoutAsksThenLogsOut() {
        guestLogin();
        UserCenterActivity screen = openUserCenter();
        click(screen, R.id.logout_button);
        assertEquals(1, loginEvents.size());
        // The logout happens within the click: the event, the logged-out state and the finishing
        // screen are all checked with no waitFor.
        clickDialog(R.id.dialog_rightBtn);
        assertEquals("logout", loginEvents.get(1));
        assertFalse(SdkConfig.getInstance().isLoggedIn());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void userCenterBindsANewPassport() {
        String uid = guestLogin();
        UserCenterActivity screen = openUserCenter();
        // The passport button leads to the connect tips and then to register. The agreement box is
        // ticked before the email is sent, the second screen takes the mailed code and a password,
        // and success finishes the user centre with type "96".
        click(screen, R.id.login_button3);
        Activity tips = Robolectric.buildActivity(PassportConnectTipsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        click(tips, R.id.bt_register_connect);
        Activity register = Robolectric.buildActivity(PassportRegisterActivity.class,
                shadowOf(tips).getNextStartedActivity()).setup().get();
        ((EditText) register.findViewById(R.id.et_passport_id)).setText("player@example.com");
        ((CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(true);
        click(register, R.id.bt_send_email);
        // The next screen starts only after the server answers the email request;
        // peekNextStartedActivity checks for it without consuming the intent that next line pops.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Activity register2 = Robolectric.buildActivity(PassportRegister2Activity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        ((EditText) register2.findViewById(R.id.et_captcha)).setText(server.mailedCode("player@example.com"));
        ((EditText) register2.findViewById(R.id.et_password)).setText("secret123");
        click(register2, R.id.bt_confirm);
        waitFor(screen::isFinishing);
        assertEquals("96", server.accountType(uid));
    }

    /**
     * Actions of every broadcast the application sent, in order; the bind-by-pay tests expect
     * exactly one.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void bindAccountByPayAsksTheGuestAndBroadcastsTheBind() {
        String uid = guestLogin();
        // bindAccountByPay asks the guest in a dialog. The right button opens the user centre on
        // game, and a successful Google bind there broadcasts "xg.bind.success.action".
        XGOverseaSDK.getInstance().bindAccountByPay();
        clickDialog(R.id.dialog_rightBtn);
        UserCenterActivity screen = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        bindGoogle(screen, "g-4", "code-4");
        waitFor(screen::isFinishing);
        assertEquals("91", server.accountType(uid));
        assertEquals(Arrays.asList("xg.bind.success.action"), broadcasts());
    }

    @Test
    public void bindAccountByPayDeclinedBroadcastsTheCancel() {
        guestLogin();
        XGOverseaSDK.getInstance().bindAccountByPay();
        // Declining broadcasts only the cancel action, and no screen is started.
        clickDialog(R.id.dialog_leftBtn);
        assertEquals(Arrays.asList("xg.cancel.bind.action"), broadcasts());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }
}
