/*
 * Receives an activity result, or a dismissal when no result comes.
 */
package app.plugin;

import android.content.Intent;

public interface ActivityResultCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDismiss();
}
