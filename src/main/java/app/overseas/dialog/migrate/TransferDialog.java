/*
 * Builds the account-migration description dialog that offers login through the bt_marLogin
 * button. It inflates the layout by name, sets the title from SdkConfig's string table and stores
 * the right-hand action-bar icon for the inherited setRightClickListener. Callers attach the login
 * action with setMarLoginClickListener and call show; unlike the other migrate dialogs, its window
 * size is left to the style and layout.
 */
package app.overseas.dialog.migrate;

import app.overseas.dialog.DialogBase;
import app.sdk.core.SdkConfig;
import app.sdk.util.ResourceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TransferDialog extends DialogBase {
	private Dialog dialog;
	private Button marLoginButton;

	public TransferDialog(Activity activity) {

		LayoutInflater inflater = activity.getLayoutInflater();
		int layoutId = ResourceUtils.getLayoutId(activity, "oversea_trans_maruser_view");
		View v = inflater.inflate(layoutId, null);

		int titleId = ResourceUtils.getIdId(activity, "ks_actionbar_title");
		TextView title = v.findViewById(titleId);
		title.setText(SdkConfig.getInstance().getStringResource("description_of_account_migrate"));
		int inputCodeButtonId = ResourceUtils.getIdId(activity, "bt_inputCode");
		Button inputCodeButton = v.findViewById(inputCodeButtonId);
		int marLoginButtonId = ResourceUtils.getIdId(activity, "bt_marLogin");
		marLoginButton = v.findViewById(marLoginButtonId);

		int rightImageId = ResourceUtils.getIdId(activity, "actionbar_right");
		actionbarRight = v.findViewById(rightImageId);

		int dialogId = ResourceUtils.getResourceId(activity, "overseaDialog", "style");
		dialog = new Dialog(activity, dialogId);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Calls show directly without checking isShowing.
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * The listener is passed straight to the button, so the dialog stays open unless the listener
	 * dismisses it.
	 */
	public void setMarLoginClickListener(View.OnClickListener marLoginListener) {
		marLoginButton.setOnClickListener(marLoginListener);
	}

}
