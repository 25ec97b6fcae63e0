/*
 * Loaded by name through the handler lookups. configActivity and handleActivity both append to the
 * one static list. registered and token are public statics, so tests set what the push start sees.
 */
package com.syverio.message.impl;

import android.app.Activity;

import app.listener.ActivityHandler;

import com.syverio.client.message.api.IMessageActivityHandler;

import java.util.ArrayList;
import java.util.List;

public class MessageActivityHandler implements IMessageActivityHandler, ActivityHandler {
    public static final List<Activity> configured = new ArrayList<>();
    public static boolean registered = true;
    public static String token = "device-token";

    public void configActivity(Activity activity) { configured.add(activity); }
    public void handleActivity(Activity activity) { configured.add(activity); }
    public boolean isEnabled() { return true; }
    public boolean isRegistered() { return registered; }
    public String getDevicetoken() { return token; }
}
