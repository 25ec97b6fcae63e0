/*
 * Shows toasts and a one-button tips dialog. showTips and showTipsWithCallback read the title and
 * button text from SdkConfig string resources. They build a TipsDialog, attach the confirm action,
 * then show it with the back key enabled. TipsDialog inflates a layout found by resource name and
 * keeps its views, so setOnConfirm and show work on the same view set.
 */
package app.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.DialogAction;
import app.sdk.core.SdkConfig;

/**
 * 弹窗帮助类
 */
public class DialogUtils {

    /**
     * 显示吐丝消息
     *
     * @param context 上下文
     * @param message 消息
     */
    public static void showToast(Context context, String message) {
        // Uses the short toast duration.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A do-nothing action is still attached, because setOnConfirm is what wires the button;
     * without it the confirm button would not close the dialog.
     */
    public static void showTips(Context context, String message) {
        String title = SdkConfig.getInstance().getStringResource("tips");
        String confirm = SdkConfig.getInstance().getStringResource("btn_confirm");
        TipsDialog dialog = new TipsDialog(context);
        dialog.setOnConfirm(new DialogAction() {
            @Override
            public void onClick() {
            }
        });

        // Passing true for cancel lets the back key close the dialog.
        dialog.show(title, message, confirm, true);
    }

    public static void showTipsWithCallback(Context context, String message, DialogAction callBack) {
        String title = SdkConfig.getInstance().getStringResource("tips");
        String confirm = SdkConfig.getInstance().getStringResource("btn_confirm");

        TipsDialog dialog = new TipsDialog(context);
        // The callback runs when confirm is tapped, and the dialog is dismissed right after it
        // returns.
        dialog.setOnConfirm(callBack);

        dialog.show(title, message, confirm, true);
    }


    /**
     * A thin wrapper that builds one Dialog around an inflated view and exposes title, message and
     * confirm text through show.
     */
    static class TipsDialog {


        private Dialog dialog;
        private ImageView iconView;
        private TextView titleView;
        private TextView contentView;
        private TextView confirmView;

        public TipsDialog(Context context) {

            String resourceName = "oversea_tips_dialog_view";
            // Layout and view ids are looked up by name through ResourceUtils. A missing name
            // gives id 0, and findViewById then returns null.
            int layoutId = ResourceUtils.getLayoutId(context, resourceName);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(layoutId, null);

            titleView = view.findViewById(ResourceUtils.getIdId(context, "ks_actionbar_title"));
            contentView = view.findViewById(ResourceUtils.getIdId(context, "dialog_content"));
            confirmView = view.findViewById(ResourceUtils.getIdId(context, "dialog_rightBtn"));
            iconView = view.findViewById(ResourceUtils.getIdId(context, "actionbar_right"));
            // The right-hand action bar icon is always hidden in this dialog.
            iconView.setVisibility(View.GONE);

            dialog = new Dialog(context);
            // Android requires requestWindowFeature to be called before setContentView, so these
            // two lines must stay in this order.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            // A tap outside never closes it. Whether the back key does depends on the cancel flag
            // in show.
            dialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Until this is called the confirm button has no click listener. On a tap, the action runs
         * before the dialog is dismissed.
         */
        public void setOnConfirm(DialogAction action) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                    dismiss();
                }
            });
        }


        /**
         * Texts and the cancel flag are applied on every call. A dialog that is already showing is
         * dismissed first and then shown again.
         */
        public void show(String title, String message, String confirmText, boolean cancel) {
            titleView.setText(title);
            contentView.setText(message);
            confirmView.setText(confirmText);
            dialog.setCancelable(cancel);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }
}
