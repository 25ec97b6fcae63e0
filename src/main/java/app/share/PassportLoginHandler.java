/*
 * Opens the passport login or account-binding screens and relays their outcome, which arrives as a
 * LoginResult posted on the default EventBus, to the last UserCallback passed in. Registration
 * happens in the constructor, so each instance receives each post on the main thread.
 */
package app.share;

import app.callback.user.UserCallback;
import app.model.LoginResult;
import app.login.UserCenterManager;

import android.app.Activity;
import android.content.Intent;

import com.velberia.xgoversea.android.activity.passport.PassportConnectTipsActivity;
import com.velberia.xgoversea.android.activity.passport.PassportLoginActivity;
import com.velberia.xgoversea.android.activity.passport.PassportRegisterActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PassportLoginHandler {
	/**
	 * Replaced by each open call; results arriving while it is null are dropped.
	 */
	private UserCallback callback;

	public PassportLoginHandler(Activity activity) {
		// Registers with the default EventBus so that onLoginResult receives LoginResult
		// posts.
		EventBus.getDefault().register(this);
	}

	public void openBindAccount(Activity activity, UserCallback userCallback) {
		this.callback = userCallback;
		Intent intent;
		// If isHiddenBindExistAccount is false, the tips screen is opened; if it is true, the
		// register screen opens in bind mode.
		if (!UserCenterManager.getInstance().getConfig().isHiddenBindExistAccount) {
			intent = new Intent(activity, PassportConnectTipsActivity.class);
		} else {
			intent = new Intent(activity, PassportRegisterActivity.class);
			intent.putExtra("isBind", true);
		}
		activity.startActivity(intent);
	}

	public void openLogin(Activity activity, UserCallback userCallback) {
		this.callback = userCallback;
		activity.startActivity(new Intent(activity, PassportLoginActivity.class));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginResult(LoginResult result) {
		if (callback == null) {
			return;
		}
		// Code 0 means success, 1 failed and 2 error; other codes are ignored.
		switch (result.getCode()) {
			case 0:
				callback.onSuccess(result.getUser());
				break;
			case 1:
				callback.onFailed(result.getUser().code, result.getUser().msg);
				break;
			case 2:
				callback.onError(result.getUser().code, result.getUser().msg);
			default:
				break;
		}
	}
}
