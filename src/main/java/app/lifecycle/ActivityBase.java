/*
 * Activity-level subclass of ComponentBase that only forwards its context upward.
 */
package app.lifecycle;

import android.content.Context;

public class ActivityBase extends ComponentBase {

	public ActivityBase(Context context) {
		super(context);
	}

}
