/*
 * Root of the component classes here; its constructor accepts a context and keeps nothing.
 */
package app.lifecycle;

import android.content.Context;

public class ComponentBase {
	public ComponentBase(Context context) {};
}
