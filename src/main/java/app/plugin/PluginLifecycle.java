/*
 * Plugin contract that extends SdkCallback with activity and application lifecycle hooks and an
 * event-reporting entry point.
 */
package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syverio.client.api.callback.SdkCallback;
import com.syverio.client.api.model.EventContext;

import org.json.JSONObject;

public interface PluginLifecycle extends SdkCallback {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onAttachBaseContext(Context context);

    void onNewIntent(Activity activity, Intent intent);

    void onAttachApplication(Context context);

    /**
     * ApiWatchdog calls this with a null event context, the watched path as the request type,
     * "time" as the uid, the duration as the result code, and the timing record as the message.
     */
    void reportEvent(EventContext eventContext, String requestType, String requestUid, int resultCode, JSONObject message);
}
