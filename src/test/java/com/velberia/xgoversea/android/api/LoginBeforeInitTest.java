package com.velberia.xgoversea.android.api;

import static org.junit.Assert.assertEquals;

import com.velberia.xgoversea.android.api.entity.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginBeforeInitTest extends SdkTestSupport {

    @Test
    public void loginBeforeInitReportsUninitialized() {
        XGOverseaSDK.getInstance().login(game);
        assertEquals("[failed:" + ErrorCode.LOGIN_FAILED_UNINIT + "]", loginEvents.toString());
    }
}
