/*
 * Shows the login choices for account migration as a fixed-width dialog, with one image button per
 * login type named in the ConfigData and an optional guest button. The constructor inflates the
 * layout, hides the guest button when the config disables guest migration, then maps each known
 * login type onto a numbered slot in the layout and sends taps to the matching ShowListener
 * method. Login taps do not close the dialog; only the close icon, through setCloseClickListener,
 * dismisses it and then notifies its caller.
 */
package app.overseas.dialog.migrate;

import app.callback.DialogAction;
import app.callback.ShowListener;
import app.overseas.dialog.DialogBase;
import app.sdk.core.SdkConfig;
import app.sdk.util.DisplayUtils;
import app.sdk.util.ResourceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberia.xgoversea.android.network.entity.oversea.ConfigData;

import java.util.Arrays;
import java.util.List;

/**
 * 类说明 : 迁移账号登录按钮的对话框
 * 
 */
public class MigrateLoginDialog extends DialogBase {

	private Dialog dialog;
	private List<String> loginTypes;
	/**
	 * Receives every login and guest tap; it is stored before setupLoginButtons, which reads it.
	 */
	private ShowListener loginListener;
	private ImageView closeButton;
	private TextView guestLoginButton;
	private LinearLayout loginLayout;

	/**
	 * These stay null for any login type missing from the config.
	 */
	private ImageView googleButton, facebookButton, twitterButton, yahooButton, appleButton, gameCenterButton;

	public MigrateLoginDialog(Activity activity, ConfigData config, ShowListener loginListener) {

		this.loginListener = loginListener;
		LayoutInflater inflater = LayoutInflater.from(activity);
		int layoutId = ResourceUtils.getLayoutId(activity, "oversea_migrate_login_view");
		View v = inflater.inflate(layoutId, null);
		int textViewId = ResourceUtils.getIdId(activity, "ks_actionbar_title");
		TextView textView = v.findViewById(textViewId);
		textView.setText(SdkConfig.getInstance().getStringResource("migrate_bind"));
		int rightImageId = ResourceUtils.getIdId(activity, "actionbar_right");
		actionbarRight = v.findViewById(rightImageId);
		int loginLayoutId = ResourceUtils.getIdId(activity, "login_ll_3");
		loginLayout = v.findViewById(loginLayoutId);
		int closeButtonId = ResourceUtils.getIdId(activity, "ks_actionbar_left_img");
		closeButton = v.findViewById(closeButtonId);
     
		int guestButtonId = ResourceUtils.getIdId(activity, "bt_guest_login");
		guestLoginButton = v.findViewById(guestButtonId);
		// With guest login disabled the button is hidden and the login row gets 30 dp of bottom
		// padding, presumably to keep the spacing below it.
		if(!config.enableMigrateAsGuest) {
			guestLoginButton.setVisibility(View.GONE);
			loginLayout.setPadding(0,0,0, DisplayUtils.dipToPx(activity,30F));
		}
		// loginTypes must be set before setupLoginButtons, which resolves every button slot from
		// it.
		loginTypes = Arrays.asList(config.loginType);
		setupLoginButtons(v, activity);

		int dialogId = ResourceUtils.getResourceId(activity, "overseaDialog", "style");
		dialog = new Dialog(activity, dialogId);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = DisplayUtils.dipToPx(activity, 450F);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Each supported type found in loginTypes gets the slot named "login_button" plus its
	 * position, an icon, visibility and a click handler; for example ["Facebook", "Google"] puts
	 * Facebook in login_button0 and Google in login_button1. Type names are matched exactly, so
	 * any other spelling is ignored, and a repeated name maps only to its first position. Slots
	 * for absent types are left as the layout defines them.
	 */
	private void setupLoginButtons(View v, Activity activity) {

		int buttonId;
		int google = loginTypes.indexOf("Google");
		if (google != -1) {
			buttonId = ResourceUtils.getIdId(activity, "login_button" + loginTypes.indexOf("Google"));
			googleButton = v.findViewById(buttonId);
			int drawable = ResourceUtils.getDrawableId(activity, "icon_google_button");
			googleButton.setImageResource(drawable);
			googleButton.setVisibility(View.VISIBLE);
			googleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginListener.loginWithGoogle();
				}
			});
		}

		int facebook = loginTypes.indexOf("Facebook");
		if (facebook != -1) {
			buttonId = ResourceUtils.getIdId(activity, "login_button" + loginTypes.indexOf("Facebook"));
			facebookButton = v.findViewById(buttonId);
			int drawable = ResourceUtils.getDrawableId(activity, "icon_facebook_button");
			facebookButton.setImageResource(drawable);
			facebookButton.setVisibility(View.VISIBLE);
			facebookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginListener.loginWithFacebook();
				}
			});
		}

		int twitter = loginTypes.indexOf("Twitter");
		if (twitter != -1) {
			buttonId = ResourceUtils.getIdId(activity, "login_button" + loginTypes.indexOf("Twitter"));
			twitterButton = v.findViewById(buttonId);
			int drawable = ResourceUtils.getDrawableId(activity, "icon_twitter_button");
			twitterButton.setImageResource(drawable);
			twitterButton.setVisibility(View.VISIBLE);
			twitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginListener.loginWithTwitter();
				}
			});
		}

		int yahoo = loginTypes.indexOf("YahooJapan");
		if (yahoo != -1) {
			buttonId = ResourceUtils.getIdId(activity, "login_button" + loginTypes.indexOf("YahooJapan"));
			yahooButton = v.findViewById(buttonId);
			int drawable = ResourceUtils.getDrawableId(activity, "icon_yahoo_button");
			yahooButton.setImageResource(drawable);
			yahooButton.setVisibility(View.VISIBLE);
			yahooButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginListener.loginWithYahoo();
				}
			});
		}

		int appleid = loginTypes.indexOf("appleid");
		if (appleid != -1) {
			buttonId = ResourceUtils.getIdId(activity, "login_button" + loginTypes.indexOf("appleid"));
			appleButton = v.findViewById(buttonId);
			int drawable = ResourceUtils.getDrawableId(activity, "icon_apple_button");
			appleButton.setImageResource(drawable);
			appleButton.setVisibility(View.VISIBLE);
			appleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginListener.loginWithApple();
				}
			});
		}

		int gameCenter = loginTypes.indexOf("GameCenter");
		if (gameCenter != -1) {
			buttonId = ResourceUtils.getIdId(activity, "login_button" + loginTypes.indexOf("GameCenter"));
			gameCenterButton = v.findViewById(buttonId);
			int drawable = ResourceUtils.getDrawableId(activity, "icon_gamecenter_button");
			gameCenterButton.setImageResource(drawable);
			gameCenterButton.setVisibility(View.VISIBLE);
			gameCenterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginListener.loginWithGameCenter();
				}
			});
		}
		// The guest handler is set even when the button is hidden, so enabling it in the layout
		// later needs no further wiring.
		guestLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginListener.loginAsGuest();
			}
		});
	}

	/**
	 * Only hides the icon; a listener set through setCloseClickListener stays attached.
	 */
	public void hideCloseButton() {
		closeButton.setVisibility(View.GONE);
	}

	/**
	 * Dismisses before calling back, so the callback runs with the dialog already closed.
	 */
	public void setCloseClickListener(final DialogAction closeListener) {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				closeListener.onClick();
			}
		});
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
