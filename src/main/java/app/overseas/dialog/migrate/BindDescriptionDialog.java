/*
 * Builds a fixed-width dialog describing account migration, with a bind button and the shared
 * right-hand action-bar icon. The layout, the view ids and the dialog style are looked up by name
 * through ResourceUtils, and the title text comes from SdkConfig's string table. Callers attach
 * the bind action with setBindClickListener and the icon action through the inherited
 * setRightClickListener, then call show.
 */
package app.overseas.dialog.migrate;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BindDescriptionDialog extends DialogBase {

	private Dialog dialog;
	private Button bindButton;

	public BindDescriptionDialog(Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		int layoutId = ResourceUtils.getLayoutId(activity, "oversea_bind_description_view");
		View v = inflater.inflate(layoutId, null);

		int dialogId = ResourceUtils.getResourceId(activity, "overseaDialog", "style");
		dialog = new Dialog(activity, dialogId);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		// Width is fixed at 450 dp, converted to pixels by DisplayUtils, while height follows the
		// content.
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = DisplayUtils.dipToPx(activity, 450F);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		int bindButtonId = ResourceUtils.getIdId(activity, "bt_bind");
		bindButton = v.findViewById(bindButtonId);

		int rightImageId = ResourceUtils.getIdId(activity, "actionbar_right");
		// Assigning the inherited field here is what lets setRightClickListener reach this icon.
		actionbarRight = v.findViewById(rightImageId);

		int titleId = ResourceUtils.getIdId(activity, "ks_actionbar_title");
		TextView title = v.findViewById(titleId);
		title.setText(SdkConfig.getInstance().getStringResource("description_of_account_migrate"));
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * The isShowing guard means a second call while the dialog is visible does nothing.
	 */
	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * The listener is passed straight to the button, so tapping it does not close the dialog
	 * unless the listener does.
	 */
	public void setBindClickListener(View.OnClickListener bindListener) {
		bindButton.setOnClickListener(bindListener);
	}

}
