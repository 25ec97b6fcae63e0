package com.syverio.client.message.callback;

/**
 * Told when push starts for a user, with the device token it uses.
 */
public interface IMessageMonitor {
    void onStartMsgPush(String uid, String deviceToken);
}
