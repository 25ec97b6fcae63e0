/*
 * Application-level subclass of ComponentBase whose constructor only passes its context upward.
 */
package app.lifecycle;

import android.content.Context;

public class ApplicationBase extends ComponentBase {

	public ApplicationBase(Context context) {
		super(context);

	}

}
