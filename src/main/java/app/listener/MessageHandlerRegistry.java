package app.listener;

import android.app.Activity;
import android.app.Application;

import app.message.MessageMonitor;

import com.syverio.client.api.log.LogUtils;

public class MessageHandlerRegistry {

	private static MessageHandlerRegistry instance = null;
	
	private static ActivityHandler activityHandler = null;
	private static ApplicationHandler applicationHandler = null;
	private static MessageMonitor messageMonitor = null; 
	
	private MessageHandlerRegistry() {
		
	}
	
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
	
	public void init(ClassLoader classLoader) {
		LogUtils.info("message handler init start");

		applicationHandler = createHandler(classLoader, "com.syverio.message.impl.MessageApplicationHandler", ApplicationHandler.class);
		activityHandler = createHandler(classLoader, "com.syverio.message.impl.MessageActivityHandler", ActivityHandler.class);
		messageMonitor = createHandler(classLoader, "com.syverio.message.impl.MessageMonitor", MessageMonitor.class);
		
		LogUtils.info("message handler init end, applicationHandler : " + applicationHandler + ", activityHandler : " + activityHandler);
	}
	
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
			LogUtils.warn(new StringBuilder().append("can not find class ").append(classFullName).toString());
		} catch (Exception e) {
			LogUtils.errorWithCause(new StringBuilder().append("can not create instance for class ").append(classFullName).toString(), e);
		}
		
		return null;
	}
	
	public void configApplication(Application app) {
		LogUtils.info("message handler config application");
		if (null == applicationHandler) {
			LogUtils.error("can not find applicationHandler");
			return;
		}
		
		applicationHandler.handleApplication(app);
	}
	
	public void configActivity(Activity activity) {
		LogUtils.info("message handler config activity");
		if (null == activityHandler) {
			LogUtils.error("can not find activityHandler");
			return;
		}
		
		activityHandler.handleActivity(activity);
	}
}
