/*
 * Base class for plugins that hooks into Android application and activity lifecycle events. Every
 * hook is an empty default, so a subclass overrides only the events it needs and must supply only
 * getPluginName.
 */
package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syverio.client.api.callback.SdkCallback;

public abstract class AbstractPlugin {
    /**
     * Holds whatever setCallback last stored, for subclasses to use; it stays null until
     * setCallback is called.
     */
    protected SdkCallback callback;

    public void setCallback(SdkCallback callback) {
        this.callback = callback;
    }

    public abstract String getPluginName();

    public void onApplicationCreate(Context app) { }

    public void onAttachApplication(Context app) { }

    public void onCreate(Activity activity) { }

    public void onStart(Activity activity) { }

    public void onResume(Activity activity) { }

    public void onPause(Activity activity) { }

    public void onDestroy(Activity activity) { }

    public void onRestart(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onBackPressed(Activity activity) { }

    public void onAttachBaseContext(Context context) { }

    public void onNewIntent(Activity activity, Intent intent) { }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }

    /**
     * Returning true claims the result; the default false means this plugin has not handled it.
     * onKeyDown returns false by default in the same way.
     */
    public boolean consumeActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { return false; }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) { }

    public void onSaveInstanceState(Activity activity, Bundle outState) { }

    public void onRestoreInstanceState(Activity activity, Bundle savedState) { }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) { return false; }
}
