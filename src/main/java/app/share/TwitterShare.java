/*
 * Connects Twitter login and sharing to the SDK's platform interface. Login authorizes through
 * TwitterAuthClient and returns the token, with the token secret wrapped in JSON. Sharing takes
 * one of two paths. Without a callback, TweetComposer opens with no authorization. With a
 * callback, the instance authorizes once and opens ComposerActivity under that session. The
 * callback is held in a field, and outcomes reach it only as ShareEvents delivered by EventBus.
 * The session is shared between login and sharing, so a prior login lets sharing skip
 * authorization. Authorization finishes through onActivityResult, which the host must pass in
 * through handleActivityResult.
 */
package app.share;

import app.callback.AuthCallback;
import app.model.ShareEvent;
import app.sdk.core.SdkConfig;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;
import app.sdk.util.LogUtils;
import sdk.platform.PlatformSdk;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.velberia.xgoversea.android.api.callback.ShareCallback;
import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.api.entity.ShareDate;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterShare implements PlatformSdk {

    /**
     * Set by a successful login or share authorization. While it is non-null, shareWithAuth goes
     * straight to the composer, and logout does not reset it.
     */
    private TwitterSession session;
    private TwitterAuthClient authClient;
    /**
     * The callback from the latest share call that had one. It is replaced on each such call and
     * not cleared after an event, so later ShareEvents also go to it.
     */
    private ShareCallback shareCallback;
    private String tag = getClass().getName();

    /**
     * Initializes the Twitter SDK before creating the auth client, then registers with the default
     * EventBus so onShareResultEvent receives ShareEvents.
     */
    public TwitterShare(Activity activity) {
        Twitter.initialize(activity);
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        Log.i(tag, "twitter is null? "+(null == Twitter.getInstance()));
        Log.i(tag, "mTwitterAuthClient is null? "+(null == authClient));
        EventBus.getDefault().register(this);
    }

    /**
     * Stores the callback before authorizing, so a ShareEvent arriving after the composer closes
     * finds it. An authorization failure reports SHARE_FAILED with the exception's message.
     */
    private void shareWithAuth(Activity activity, final ShareDate date, final ShareCallback callback) {
        shareCallback = callback;
        if (this.session == null) {
            authClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    // Keeping the session lets later shares skip authorization.
                    session = result.data;
                    shareComposer(date, activity);
                }

                @Override
                public void failure(TwitterException exception) {
                    Log.i("TwitterChannel", "twitter share fail");
                    callback.onShareFail(ErrorCode.SHARE_FAILED, exception.getMessage());
                }
            });
        } else {
            shareComposer(date, activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareResultEvent(ShareEvent event) {
        if (shareCallback == null) return;
        switch (event.getCode()) {
            case ErrorCode.SHARE_SUCCESS:
                shareCallback.onShareSuccess();
                break;
            case ErrorCode.SHARE_CANCELED:
                shareCallback.onShareCancel(ErrorCode.SHARE_CANCELED, "share canceled");
                break;
            case ErrorCode.SHARE_FAILED:
                shareCallback.onShareFail(ErrorCode.SHARE_FAILED, "share fail");
                break;
        }
    }

    @Override
    public void login(Activity activity, final AuthCallback callback) {
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                session = result.data;
                String nickName = String.valueOf(result.data.getUserId());

                // The token secret travels as JSON alongside the token
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("secret", result.data.getAuthToken().secret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SdkConfig.getInstance().setTwitterSecret(jsonData.toString());
                callback.onLoginSuccess(ChannelType.TWITTER, result.data.getAuthToken().token, nickName, jsonData.toString());
            }

            @Override
            public void failure(TwitterException exception) {
                Log.i("TwitterChannel", "twitter login fail");
                Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
                callback.onLoginFailed(ChannelType.TWITTER, ErrorCode.LOGIN_FAILED, exception.getMessage());
                TraceReporter.getInstance(activity).trackLogin(ResultStatus.failure, "twitter", "account");
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        authClient.cancelAuthorize();
    }

    @Override
    public void share(final Activity activity, final ShareDate date, final ShareCallback callback) {
        if (callback != null) {
            shareWithAuth(activity, date, callback);
        } else {
            shareTweet(activity, date);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The title becomes the tweet text, a non-empty picture path is looked up in the media store,
     * and a non-empty link is added as the URL. A malformed link is printed and left out, and the
     * composer still opens.
     */
    private void shareTweet(Activity activity, ShareDate date) {
        final TweetComposer.Builder builder = new TweetComposer.Builder(activity);
        builder.text(date.shareTitle);

        String sharePicturePath = date.sharePicturePath;
        if(sharePicturePath != null && !sharePicturePath.isEmpty()) {
            LogUtils.logDebug(tag, "sharePicturePath : " + date.sharePicturePath);
            builder.image(getImageUri(activity, date.sharePicturePath));
        }
        Uri shareVideoFileUri = date.shareVideoFileUri;
        // The video URI goes through image() too, set after any picture.
        if(shareVideoFileUri != null) {
            builder.image(date.shareVideoFileUri);
        }

        if (!date.shareLinkUrl.isEmpty()) {
            try {
                builder.url(new URL(date.shareLinkUrl));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        builder.show();
    }

    /**
     * The link always follows the title after a newline, even when empty: title "Hi" with link ""
     * gives "Hi\n".
     */
    private void shareComposer(ShareDate date, Activity activity) {
        final ComposerActivity.Builder builder = new ComposerActivity.Builder(activity);
        builder.text(date.shareTitle + "\n" + date.shareLinkUrl);
        builder.session(session);

        String sharePicturePath = date.sharePicturePath;
        if(sharePicturePath != null && !sharePicturePath.isEmpty()) {
            LogUtils.logDebug(tag, "sharePicturePath : " + date.sharePicturePath);
            builder.image(getImageUri(activity, date.sharePicturePath));
        }
        Uri shareVideoFileUri = date.shareVideoFileUri;
        if(shareVideoFileUri != null) {
            builder.image(date.shareVideoFileUri);
        }
        // The outcome is not reported here; only ShareEvents handled by onShareResultEvent reach
        // the callback.
        Intent intent = builder.createIntent();
        activity.startActivity(intent);
    }

    // Finds the media store content URI of an image by its file path
    private Uri getImageUri(Activity activity, String path) {
        Uri uri = Uri.parse("content://media/external/images/media");
        // managedQuery ties the cursor's lifecycle to the activity. Rows come back in the default
        // sort order.
        Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DEFAULT_SORT_ORDER);
        if (cursor.moveToFirst()) {
            do {
                if (path.equals(cursor.getString(cursor.getColumnIndex("_data")))) {
                    return Uri.withAppendedPath(uri, "" + cursor.getInt(cursor.getColumnIndex("_id")));
                }
            } while (cursor.moveToNext());
        }
        return null;
    }

    /**
     * No purchase tracking is done for Twitter; the method is empty.
     */
    @Override
    public void trackPurchase(int numItems, String contentType, int contentId, String currency, double valueToSum) {};
}
