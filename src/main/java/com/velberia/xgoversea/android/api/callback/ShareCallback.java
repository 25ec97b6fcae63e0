/*
 * Outcome of a share request; cancel and failure carry a code and a message.
 */
package com.velberia.xgoversea.android.api.callback;

public interface ShareCallback {
    public void onShareSuccess();
    public void onShareCancel(int errorCode, String message);
    public void onShareFail(int errorCode, String message);
}
