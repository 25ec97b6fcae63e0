/*
 * Loads handler implementations by class name through a caller-supplied ClassLoader and routes
 * Application and Activity objects to them. Callers first obtain the single instance, call init
 * once to fill the handler fields, then call configApplication or configActivity. The handlers
 * live in static fields, so all callers share them. Every load failure leaves the matching field
 * null, and the config methods then write an error through XGLog and return without calling
 * anything.
 */
package app.listener;

import android.app.Activity;
import android.app.Application;

import app.message.MessageMonitor;

import com.syverio.client.api.utils.XGLog;

public class MessageHandlerRegistry {

	/**
	 * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
	 * obtain one.
	 */
	private static MessageHandlerRegistry instance = null;
	
	private static ActivityHandler activityHandler = null;
	private static ApplicationHandler applicationHandler = null;
	private static MessageMonitor messageMonitor = null; 
	
	private MessageHandlerRegistry() {
		
	}
	
	/**
	 * The outer null check skips locking once the instance exists; the inner check stops two
	 * threads that both passed the outer one from each creating an instance.
	 */
	public static MessageHandlerRegistry getInstance() {
		if (instance == null) {
			synchronized (MessageHandlerRegistry.class) {
				if (instance == null) {
					instance = new MessageHandlerRegistry();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Each call replaces all three handlers, so a later init with another loader overrides earlier
	 * ones, and a null loader clears them.
	 */
	public void init(ClassLoader classLoader) {
		XGLog.i("message handler init start");

		applicationHandler = createHandler(classLoader, "com.syverio.message.impl.MessageApplicationHandler", ApplicationHandler.class);
		activityHandler = createHandler(classLoader, "com.syverio.message.impl.MessageActivityHandler", ActivityHandler.class);
		messageMonitor = createHandler(classLoader, "com.syverio.message.impl.MessageMonitor", MessageMonitor.class);
		
		XGLog.i("message handler init end, applicationHandler : " + applicationHandler + ", activityHandler : " + activityHandler);
	}
	
	/**
	 * Returns null for a null loader, a class that cannot be found, a class not assignable to
	 * superClass, or any exception while instantiating. The class needs an accessible no-argument
	 * constructor because newInstance is used. The assignability check makes the unchecked cast to
	 * T match the requested type.
	 */
	private static <T>T createHandler(ClassLoader classLoader, String classFullName, Class<T> superClass) {
		if (null == classLoader) {
			return null;
		}
		
		try {
			Class<?> clazz = classLoader.loadClass(classFullName);
			if (superClass.isAssignableFrom(clazz)) {
				return (T)clazz.newInstance();
			}
		} catch (ClassNotFoundException e) {
			XGLog.w(new StringBuilder().append("can not find class ").append(classFullName).toString());
		} catch (Exception e) {
			XGLog.e(new StringBuilder().append("can not create instance for class ").append(classFullName).toString(), e);
		}
		
		return null;
	}
	
	/**
	 * Does nothing useful until init has set applicationHandler.
	 */
	public void configApplication(Application app) {
		XGLog.i("message handler config application");
		if (null == applicationHandler) {
			XGLog.e("can not find applicationHandler");
			return;
		}
		
		applicationHandler.handleApplication(app);
	}
	
	/**
	 * Does nothing useful until init has set activityHandler.
	 */
	public void configActivity(Activity activity) {
		XGLog.i("message handler config activity");
		if (null == activityHandler) {
			XGLog.e("can not find activityHandler");
			return;
		}
		
		activityHandler.handleActivity(activity);
	}
}
