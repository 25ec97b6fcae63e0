/*
 * Builds the confirmation dialog for account migration from a CheckMigrateCodeResponse, which
 * supplies the title text and the agreement link. The constructor inflates the layout, collects
 * the cancel and migrate buttons, the agreement checkbox and the link, and hides the inherited
 * action-bar icon. Callers then wire the two buttons with setCancelClickListener and
 * setMigrateClickListener and call show. The migrate action runs only while the checkbox is
 * ticked; otherwise a toast asks the user to agree first.
 */
package app.overseas.dialog.migrate;

import app.callback.DialogAction;
import app.overseas.dialog.DialogBase;
import app.sdk.core.SdkConfig;
import app.sdk.util.DisplayUtils;
import app.sdk.util.ResourceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velberia.xgoversea.android.network.entity.migrate.CheckMigrateCodeResponse;

public class MigrateConfirmDialog extends DialogBase {
    private Activity activity;
    private Dialog dialog;
    private Button migrateButton;
    private Button cancelButton;
    private CheckBox agreementCheckBox;
    private TextView agreementLink;

    public MigrateConfirmDialog(Activity activity, final CheckMigrateCodeResponse response) {

        this.activity = activity;
        // Any exception here is printed and swallowed. Fields not yet assigned stay null, and
        // show or the listener setters will then throw on them.
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            int layoutId = ResourceUtils.getLayoutId(activity, "oversea_migrate_confirm_view");
            View v = inflater.inflate(layoutId, null);
            int titleId = ResourceUtils.getIdId(activity, "ks_actionbar_title");
            TextView title = v.findViewById(titleId);
            // The title shows the tips text from the response, not a fixed string resource.
            title.setText(response.migrateTips);

            int cancelButtonId = ResourceUtils.getIdId(activity, "bt_cancel_migrate");
            cancelButton = v.findViewById(cancelButtonId);
            int migrateButtonId = ResourceUtils.getIdId(activity, "bt_go_migrate");
            migrateButton = v.findViewById(migrateButtonId);
            int agreementCheckBoxId = ResourceUtils.getIdId(activity, "checkbox");
            agreementCheckBox = v.findViewById(agreementCheckBoxId);
            int agreementLinkId = ResourceUtils.getIdId(activity, "tv_agreementUrl");
            agreementLink = v.findViewById(agreementLinkId);

            int rightImageId = ResourceUtils.getIdId(activity, "actionbar_right");
            actionbarRight = v.findViewById(rightImageId);
            // The icon is hidden, so an action set through the inherited setRightClickListener has
            // no visible control.
            actionbarRight.setVisibility(View.GONE);

            int dialogId = ResourceUtils.getResourceId(activity, "overseaDialog", "style");
            dialog = new Dialog(activity, dialogId);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            // Unlike the other dialogs here, a touch outside this one cancels it, and none of the
            // button callbacks run in that case.
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = DisplayUtils.dipToPx(activity, 450F);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Opens response.agreementUrl with a VIEW intent; any exception from parsing the URL
            // or starting the activity is caught, and the tap then does nothing.
            this.agreementLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(response.agreementUrl);
                        intent.setData(content_url);
                        MigrateConfirmDialog.this.activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The dialog is dismissed before the callback runs, so the callback can open another dialog
     * without this one still on screen.
     */
    public void setCancelClickListener(final DialogAction cancelListener) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                cancelListener.onClick();
            }
        });
    }

    public void setMigrateClickListener(final DialogAction migrateListener) {
        migrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is read at tap time; unticked, the dialog stays open and shows only
                // the toast, whose text comes from SdkConfig.
                if (agreementCheckBox.isChecked()) {
                    dialog.dismiss();
                    migrateListener.onClick();
                } else {
                    Toast.makeText(activity, SdkConfig.getInstance().getStringResource("have_not_agreed_to_the_agreement"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
