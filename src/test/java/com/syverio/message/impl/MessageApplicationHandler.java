/*
 * Records, in one static list and in call order, each application given to configApplication or
 * handleApplication and each listener given to setMessageListener, so tests check values and
 * sequence.
 */
package com.syverio.message.impl;

import android.app.Application;

import app.listener.ApplicationHandler;

import com.syverio.client.message.api.IMessageApplicationHandler;
import com.syverio.client.message.unity3d.IMessageReceiveListener;

import java.util.ArrayList;
import java.util.List;

public class MessageApplicationHandler implements IMessageApplicationHandler, ApplicationHandler {
    public static final List<Object> configured = new ArrayList<>();

    public void configApplication(Application application) { configured.add(application); }
    public void handleApplication(Application application) { configured.add(application); }
    public void setMessageListener(IMessageReceiveListener listener) { configured.add(listener); }
}
