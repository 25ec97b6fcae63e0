package com.syverio.client.message.api;

import android.app.Activity;

/**
 * The push implementation's activity side, loaded by MessageHandler.
 */
public interface IMessageActivityHandler {
    void configActivity(Activity activity);

    boolean isEnabled();

    boolean isRegistered();

    String getDevicetoken();
}
