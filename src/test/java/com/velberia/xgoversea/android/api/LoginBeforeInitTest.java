package com.velberia.xgoversea.android.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velberia.xgoversea.android.api.callback.LoginCallback;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.api.entity.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginBeforeInitTest {

    @Test
    public void loginBeforeInitReportsUninitialized() {
        final int[] failure = {0};
        XGOverseaSDK.getInstance().setLoginCallback(new LoginCallback() {
            public void onLoginSuccess(UserData userData) { }
            public void onLoginCancel() { }
            public void onLoginFailed(int errorCode, String message) { failure[0] = errorCode; }
            public void onLogoutFinish() { }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        XGOverseaSDK.getInstance().login(game);
        assertEquals(ErrorCode.LOGIN_FAILED_UNINIT, failure[0]);
    }
}
