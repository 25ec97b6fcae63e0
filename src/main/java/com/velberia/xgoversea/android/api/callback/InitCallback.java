/*
 * Receives the init outcome once XGOverseaSDK.init registers it with CallbackDispatcher.
 */
package com.velberia.xgoversea.android.api.callback;

public interface InitCallback {

    public void onInitSuccess();

    public void onInitFailed();

}
