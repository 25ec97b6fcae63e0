/*
 * Declares a subclass of the shared dialog base that adds a dismiss method.
 */
package app.overseas.dialog.migrate;

import app.overseas.dialog.DialogBase;

public class BindDialogBase extends DialogBase {

    public void dismiss() {
        throw null;
    }

}
