// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the plug-ins' base class.
package com.syverio.client.inner;

import android.app.Activity;
import android.content.Intent;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;

/**
 * The host calls these methods on each loaded plug-in; every one is a no-op unless the plug-in
 * overrides it. Results go back to the host through mUserCallBack, which the host sets.
 */
public class XGChannel {

    /** What a plug-in reports back to the host about init, login and logout. */
    public interface UserCallBack {
        void onInitSuccess(int code, String msg, String extra);

        void onInitFail(int code, String msg, String extra);

        void onLoginSuccess(int code, String authInfo);

        void onLoginFail(int code, String msg, String extra);

        void onLoginCancel(int code, String msg);

        void onLogoutFinish(int code, String msg);
    }

    protected UserCallBack mUserCallBack;

    public void setUserCallBack(UserCallBack userCallBack) {
        mUserCallBack = userCallBack;
    }

    public String getChannelId() {
        return null;
    }

    public void onCreate(Activity activity) { }

    public void onResume(Activity activity) { }

    public void onDestroy(Activity activity) { }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }

    public void onEnterGame(RoleInfo roleInfo) { }

    public void onRoleLevelup(RoleInfo roleInfo) { }

    public void releaseResource(Activity activity, String extraInfo) { }

    public void login(Activity activity, String loginCustom) { }

    public void logout(Activity activity, String category) { }

    public void switchAccount(Activity activity, String category) { }

    public void openUserCenter(Activity activity, String category) { }

    public void bindAccount(Activity activity, String category) { }

    public boolean isMethodSupported(String methodName) {
        return false;
    }

    public void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack) { }

    public boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {
        return false;
    }

    public void exit(Activity activity, ExitCallBack exitCallBack, String exitCustom) { }
}
