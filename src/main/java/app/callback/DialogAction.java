/*
 * Click handler for one CommonDialog button, set separately per side.
 */
package app.callback;

public interface DialogAction {

    void onClick();
}
