package com.velberia.xgoversea.android.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.api.XGOverseaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sdk.core.SdkConfig;
import testsupport.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTestSupport {

    private String guestLogin() {
        initSdk();
        XGOverseaSDK.getInstance().guestLogin();
        waitForLoginEvents(1);
        return lastUser.uid;
    }

    private UserCenterActivity openUserCenter() {
        XGOverseaSDK.getInstance().openUserCenter(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static void clickDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /** Binds Google on the screen through the sign-in stand-in: login_button0 is Google in the served config. */
    private void bindGoogle(UserCenterActivity screen, String googleId, String authCode) {
        click(screen, R.id.login_button0);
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
        assertTrue(shown, shown.startsWith("Account") && shown.endsWith("  " + uid));
        assertTrue(screen.findViewById(R.id.login_button0).isEnabled());

        bindGoogle(screen, "g-1", "code-1");
        waitFor(screen::isFinishing);
        assertEquals("91", server.accountType(uid));

        UserCenterActivity again = openUserCenter();
        assertFalse(again.findViewById(R.id.login_button0).isEnabled());
        assertTrue(again.findViewById(R.id.login_button1).isEnabled());
    }
}
