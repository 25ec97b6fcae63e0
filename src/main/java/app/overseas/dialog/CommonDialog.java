/*
 * Wraps an Android Dialog around a fixed layout with a title, a message and two text buttons, and
 * hides the layout's close icon. The constructor inflates the view, keeps the widgets it needs and
 * builds a dialog that ignores touches outside it. Callers install button actions with the
 * setters, then fill in the text and display it with showDialog or showDialogCancelable. Actions
 * installed through the setters run the caller's callback and then dismiss, so the same instance
 * can be shown again with new text.
 */
package app.overseas.dialog;

import app.callback.DialogAction;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberia.oversea.android.R;

public class CommonDialog {

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private ImageView closeButton;
    private Dialog dialog;

    public CommonDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.oversea_dialog_view, null);
        titleView = v.findViewById(R.id.ks_actionbar_title);
        contentView = v.findViewById(R.id.dialog_content);
        leftButton = v.findViewById(R.id.dialog_leftBtn);
        rightButton = v.findViewById(R.id.dialog_rightBtn);
        closeButton = v.findViewById(R.id.actionbar_right);

        closeButton.setVisibility(View.GONE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);

        // The default left action only closes the dialog; setLeftClickListener replaces this
        // listener rather than adding to it.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The callback runs before dismiss, so it still sees the dialog as showing; a null listener
     * would throw on tap before dismiss is reached.
     */
    public void setLeftClickListener(final DialogAction leftListener) {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftListener.onClick();
                dismiss();
            }
        });
    }

    public void hideLeftButton(){
        leftButton.setVisibility(View.GONE);
    }

    /**
     * Behaves like showDialogCancelable with cancelable false, so the back key cannot close it
     * either.
     */
    public void showDialog(String title, String content, String left, String right) {
        titleView.setText(title);
        contentView.setText(content);
        leftButton.setText(left);
        rightButton.setText(right);

        dialog.setCancelable(false);
        // An already visible dialog is dismissed and shown again, so repeated calls update the
        // text instead of stacking windows.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    /**
     * The constructor sets no listener on the right button, so it has no action of its own until
     * this is called; the callback runs before dismiss.
     */
    public void setRightClickListener(final DialogAction rightListener) {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightListener.onClick();
                dismiss();
            }
        });
    }

    /**
     * Same steps as showDialog, except that the caller decides whether the back key may cancel the
     * dialog.
     */
    public void showDialogCancelable(String title, String content, String left, String right, boolean cancelable) {
        titleView.setText(title);
        contentView.setText(content);
        leftButton.setText(left);
        rightButton.setText(right);

        dialog.setCancelable(cancelable);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
