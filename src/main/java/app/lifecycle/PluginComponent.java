/*
 * Component whose constructor takes dex directory paths and a parent class loader, yet forwards
 * only the context.
 */
package app.lifecycle;

import android.content.Context;

import dalvik.system.BaseDexClassLoader;

public class PluginComponent extends ComponentBase {
	
	public PluginComponent(String dexDirPath, String dexOutputDirPath, BaseDexClassLoader parent, Context context) {

		super(context);

	};

}
