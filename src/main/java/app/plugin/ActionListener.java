/*
 * Listener with a single no-argument action hook.
 */
package app.plugin;

public interface ActionListener {
    void onAction();
}
