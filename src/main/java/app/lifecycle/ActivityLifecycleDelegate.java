/*
 * Lists activity lifecycle callbacks as ActivityEvent values; the constructor takes one event and
 * a context but passes only the context to ActivityBase.
 */
package app.lifecycle;

import android.content.Context;

public class ActivityLifecycleDelegate extends ActivityBase {

	public enum ActivityEvent {
		ON_CREATE,
		ON_DESTORY,
		ON_RESUME,
		ON_PAUSE,
		ON_START,
		ON_RESTART,
		ON_STOP,
		ON_NEW_INTENT,
		ON_ACTIVITY_RESULT,
		ON_CONFIG_CHANGED,
		ON_REQUEST_PERMISSIONS_RESULT
	}
	public ActivityLifecycleDelegate(ActivityEvent event, Context context){
		super(context);

	}
}
