package com.velberia.xgoversea.android.api.callback;

import com.velberia.xgoversea.android.api.entity.UserData;

/**
 * 登录回调函数
 *
 */
public interface LoginCallback {

    /**
     * 登录成功
     */
    public void onLoginSuccess(UserData userData);

    /**
     * 登录取消
     */
    public void onLoginCancel();

    /**
     * 登录失败
     */
    public void onLoginFailed(int errorCode, String message);

    /**
     * 登出完成
     */
    public void onLogoutFinish();
}
