/*
 * Shared base that holds a right-hand action-bar icon, which subclasses fill in, and attaches its
 * click action when present.
 */
package app.overseas.dialog;

import android.view.View;
import android.widget.ImageView;

public abstract class DialogBase {

    public ImageView actionbarRight;

    public void setRightClickListener(View.OnClickListener rightListener) {
        if (actionbarRight != null) {
            actionbarRight.setOnClickListener(rightListener);
        }
    }

}
