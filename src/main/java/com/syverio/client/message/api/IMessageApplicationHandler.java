package com.syverio.client.message.api;

import android.app.Application;

import com.syverio.client.message.unity3d.IMessageReceiveListener;

/**
 * The push implementation's application side, loaded by MessageHandler.
 */
public interface IMessageApplicationHandler {
    void configApplication(Application application);

    void setMessageListener(IMessageReceiveListener listener);
}
