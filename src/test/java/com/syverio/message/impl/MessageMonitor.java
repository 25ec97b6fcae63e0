/*
 * Records each push start as the uid and device token joined by a colon, in a static list that
 * tests clear.
 */
package com.syverio.message.impl;

import com.syverio.client.message.callback.IMessageMonitor;

import java.util.ArrayList;
import java.util.List;

public class MessageMonitor implements IMessageMonitor, app.message.MessageMonitor {
    public static final List<String> started = new ArrayList<>();

    public void onStartMsgPush(String uid, String deviceToken) { started.add(uid + ":" + deviceToken); }
}
