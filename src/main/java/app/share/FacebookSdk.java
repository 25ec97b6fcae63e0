/*
 * Wraps Facebook login, sharing and purchase event logging behind PlatformSdk. The constructor
 * creates one CallbackManager and registers both the login listener and the share dialog listener
 * on it, so the host Activity must forward its results through handleActivityResult for either
 * flow to report back. login and share store the caller's callback in fields that those listeners
 * read later, so each new call replaces the callback the previous call set.
 */
package app.share;

import app.callback.AuthCallback;
import sdk.platform.PlatformSdk;
import app.sdk.util.LogUtils;
import app.sdk.util.DialogUtils;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velberia.xgoversea.android.api.callback.ShareCallback;
import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.api.entity.ShareDate;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigData;

import java.util.Arrays;

public class FacebookSdk implements PlatformSdk {

	/**
	 * Read only by login, where disableApplyPermissions decides whether the email permission is
	 * requested.
	 */
	private ConfigData config;
	/**
	 * Shared by the login and share listeners; handleActivityResult is the only place results are
	 * fed into it.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private AppEventsLogger eventsLogger;
	/**
	 * Set on each share call and read by the share dialog listener; while null, share outcomes are
	 * only logged.
	 */
	private ShareCallback shareCallback;
	/**
	 * Set on each login call and read by the login listener; while null, login outcomes are only
	 * traced and logged.
	 */
	private AuthCallback loginCallback;

	public FacebookSdk(Activity activity, ConfigData config) {
		this.config = config;
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance();
		eventsLogger = AppEventsLogger.newLogger(activity);
		// Listeners are registered once here, not per call, so repeated login or share calls never
		// stack duplicate listeners.
		registerLoginCallback(activity, callbackManager);
		initShareDialog(activity, callbackManager);
	}

	private void initShareDialog(final Activity activity, CallbackManager callbackManager) {
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				LogUtils.logDebug("Facebook", "Facebook share success.");
				if (shareCallback != null) {
					shareCallback.onShareSuccess();
				}
			}

			@Override
			public void onCancel() {
				LogUtils.logDebug("Facebook", "Facebook share canceled.");
				if (shareCallback != null) {
					// A cancel is reported through onShareFail with SHARE_CANCELED rather than
					// through a separate cancel path.
					shareCallback.onShareFail(ErrorCode.SHARE_CANCELED, "SHARE_CANCELED");
				}
			}

			@Override
			public void onError(FacebookException error) {
				LogUtils.logDebug("Facebook",
						"Facebook share failed.  error is " + error.getMessage());
				// When the error text matches this library message, a tip to install the app is
				// shown first; the failure callback below still fires afterwards.
				if (error.getMessage().contains("Unable to show the provided content via the web or the installed version of the Facebook app")) {
					DialogUtils.showTips(activity, "share photo must be installed Facebook APP");
				}
				if (shareCallback != null) {
					shareCallback.onShareFail(ErrorCode.SHARE_FAILED, error.getMessage());
				}
			}
		});
	}

	@Override
	public void login(Activity activity, AuthCallback loginCallback) {
		this.loginCallback = loginCallback;
		LogUtils.logDebug("Facebook", "Login by facebook");

		// Fast path: an unexpired current token is reported at once with no UI. If loginCallback
		// is null, even a valid token falls through to a permission request below.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
		if (isLoggedIn && loginCallback != null) {
			loginCallback.onLoginSuccess(ChannelType.FACEBOOK, accessToken.getToken(), accessToken.getUserId(), "");
			LogUtils.logDebug("Facebook", "Facebook login susccess.");
		} else if (!config.disableApplyPermissions) {
			// Requests public_profile and email unless disableApplyPermissions is true, in which
			// case only public_profile is asked for.
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
		} else {
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
		}
	}

	private void registerLoginCallback(final Activity activity, CallbackManager callbackManager) {
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				if (loginCallback != null) {
					// Reports the token and user id with an empty fourth argument, the same shape
					// as the fast path in login.
					loginCallback.onLoginSuccess(ChannelType.FACEBOOK, loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId(), "");
				}
				TraceReporter.getInstance(activity).trackLogin(ResultStatus.success, "facebook", "account");
				LogUtils.logDebug("Facebook", "Facebook login susccess.");
			}

			@Override
			public void onCancel() {
				if (loginCallback != null) {
					loginCallback.onLoginFailed(ChannelType.FACEBOOK, ErrorCode.LOGIN_CANCELED, "login canceled");
				}
				TraceReporter.getInstance(activity).trackLogin(ResultStatus.cancelled, "facebook", "account");
				LogUtils.logDebug("Facebook", "Facebook login canceled.");
			}

			@Override
			public void onError(FacebookException e) {
				if (loginCallback != null) {
					loginCallback.onLoginFailed(ChannelType.FACEBOOK, ErrorCode.LOGIN_FAILED, e.getMessage());
				}
				// Errors show the message in a toast and are traced with that message as detail,
				// unlike success and cancel.
				Toast.makeText(activity,e.getMessage(),Toast.LENGTH_LONG).show();
				TraceReporter.getInstance(activity).trackLoginDetail(ResultStatus.failure, "facebook", "account",e.getMessage());
				LogUtils.logDebug("Facebook",
						"Facebook login failed. Exception is : " + e.getMessage());
			}
		});
	}

	@Override
	public void logout(Activity activity) {
		// Clears only the Facebook login state; the stored callbacks stay set.
		LoginManager.getInstance().logOut();
	}

	@Override
	public void share(Activity activity, ShareDate shareData, ShareCallback shareCallback) {

		LogUtils.logDebug("Facebook", "Share by facebook");
		// Stored before the init check, so the dialog listener uses this callback for every later
		// outcome of this share.
		this.shareCallback = shareCallback;
		if (shareDialog == null) {
			if (shareCallback != null) {
				shareCallback.onShareFail(ErrorCode.INIT_FAILED, "Sharing failed because the SDK has not been init");
			}
			return;
		}

		// The hashtag comes from shareTitle and is attached to both photo and link content.
		ShareHashtag hashTag = new ShareHashtag.Builder().setHashtag(shareData.shareTitle).build();
		// A non-empty picture path takes priority over the link. If the link is also empty or null,
		// nothing is shown and no callback fires.
		if (null != shareData.sharePicturePath && !shareData.sharePicturePath.isEmpty()) {
			LogUtils.logDebug("Facebook", "Share by facebook photo");
			// The bitmap is decoded straight from the file path given by the caller.
			SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(BitmapFactory.decodeFile(shareData.sharePicturePath))
					.build();

			SharePhotoContent content = new SharePhotoContent.Builder()
					.setShareHashtag(hashTag)
					.addPhoto(photo)
					.build();
			shareDialog.show(content);
		} else if (null != shareData.shareLinkUrl && !shareData.shareLinkUrl.isEmpty()) {
			LogUtils.logDebug("Facebook", "Share by facebook link");
			Uri linkUri = Uri.parse(shareData.shareLinkUrl);
			ShareLinkContent content = new ShareLinkContent.Builder().setShareHashtag(hashTag).setContentUrl(linkUri).build();
			shareDialog.show(content);
		}
	}

	@Override
	public void trackPurchase(int numItems, String contentType, int contentId, String currency, double valueToSum) {
		// Numeric values are passed as strings, so numItems 3 and contentId 42 become "3" and
		// "42".
		Bundle parameters = new Bundle();
		parameters.putString("fb_num_items", String.valueOf(numItems));
		parameters.putString("fb_content_id", String.valueOf(contentId));
		parameters.putString("fb_content_type", contentType);
		parameters.putString("fb_currency", currency);
		// Logged as the purchase event with valueToSum as its value.
		eventsLogger.logEvent("fb_mobile_purchase", valueToSum, parameters);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the host's onActivityResult; otherwise the login and share listeners
		// never run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
