/*
 * Calls the SDK before any init. login must report failure with the uninitialised error code at
 * once. Forwarded activity results and Play Games calls must be dropped without reaching the login
 * callback or throwing.
 */
package com.velberia.xgoversea.android.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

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
        // The failure is asserted with no wait, so it must be reported synchronously from login.
        assertEquals("[failed:" + ErrorCode.LOGIN_FAILED_UNINIT + "]", loginEvents.toString());
    }

    /** The game's forwarded activity results and Play Games calls before init reach no platform, and throw nothing. */
    @Test
    public void platformCallsBeforeInitAreIgnored() {
        XGOverseaSDK.getInstance().onActivityResult(1, Activity.RESULT_OK, new Intent());
        XGOverseaSDK.getInstance().showAchievements(game);
        XGOverseaSDK.getInstance().updateLeaderboards(game, "board", 10);
        // An empty list shows the forwarded result started no login.
        assertEquals("[]", loginEvents.toString());
    }
}
