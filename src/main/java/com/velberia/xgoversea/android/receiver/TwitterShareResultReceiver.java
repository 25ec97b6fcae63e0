/*
 * Turns tweet-composer result broadcasts into ShareEvent posts on the default EventBus, so
 * subscribers learn the share outcome without holding a callback. Upload success, upload failure
 * and compose cancel each map to their own ErrorCode. Any other action is only logged.
 */
package com.velberia.xgoversea.android.receiver;

import app.model.ShareEvent;
import app.sdk.util.LogUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velberia.xgoversea.android.api.entity.ErrorCode;

import org.greenrobot.eventbus.EventBus;

public class TwitterShareResultReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logDebug("TwitterShareResultReceiver","onReceive");
        // The constant-first equals means a null action does not throw; it falls through every
        // branch and posts nothing.
        if("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())){
            //share successful
            EventBus.getDefault().post(new ShareEvent(ErrorCode.SHARE_SUCCESS));
        }else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            //share fail
            EventBus.getDefault().post(new ShareEvent(ErrorCode.SHARE_FAILED));
        }else if("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())){
            //cancel
            EventBus.getDefault().post(new ShareEvent(ErrorCode.SHARE_CANCELED));
        }
    }
}
