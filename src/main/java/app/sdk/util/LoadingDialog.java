/*
 * Shows one reusable progress dialog. The show and showCancelable overloads pass fixed defaults
 * (no title, not cancelable) down to showWithTitle, which creates the dialog on first use and
 * otherwise updates it.
 */
package app.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog {

    /**
     * Created once, with the activity of the first show call, and reused for every later call.
     */
    private ProgressDialog progressDialog;


    public void show(Activity activity, String message){
        showCancelable(activity,message, Boolean.FALSE);
    }

    public void showCancelable(Activity activity, String message, Boolean cancelable){
        showWithTitle(activity,null,message,cancelable);
    }

    /**
     * A null title leaves any earlier title in place instead of clearing it.
     */
    public void showWithTitle(Activity activity, String title, String message, Boolean cancelable) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(activity);
        }

        if (title != null) {
            this.progressDialog.setTitle(title);
        }

        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(cancelable);
        // A dialog that is already visible only gets its message and cancel flag updated and is
        // not shown twice.
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }

    }

    /**
     * Does nothing if the dialog was never created or is not showing.
     */
    public void dismiss() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

}
