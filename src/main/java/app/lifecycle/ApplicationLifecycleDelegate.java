/*
 * Names three application callbacks as ApplicationEvent values; the constructor forwards only the
 * context to ApplicationBase.
 */
package app.lifecycle;

import android.content.Context;

public class ApplicationLifecycleDelegate extends ApplicationBase {

	public enum ApplicationEvent{
		ON_CREATE,
		ATTACH_BASE_CONTEXT,
		ON_TERMINATE,
	}
	public ApplicationLifecycleDelegate(ApplicationEvent event, Context context) {
		super(context);

	}

}
