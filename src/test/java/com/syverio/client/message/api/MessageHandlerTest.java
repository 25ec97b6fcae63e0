/*
 * Drives MessageHandler and MessageHandlerRegistry with one of two class loaders: the test class
 * loader, which can load the recording handler classes in com.syverio.message.impl, or a
 * parent-less empty loader, which cannot. The recording classes keep what they receive in static
 * lists that outlive a test. setUp therefore clears those lists and resets the registered flag and
 * token. Each test then calls init with its loader before configuring, so that test's lookups use
 * that loader.
 */
package com.syverio.client.message.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.listener.MessageHandlerRegistry;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.PushInfo;
import com.syverio.client.message.unity3d.IMessageReceiveListener;
import com.syverio.message.impl.MessageActivityHandler;
import com.syverio.message.impl.MessageApplicationHandler;
import com.syverio.message.impl.MessageMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The host's calls: handler classes looked up by name (under src/test), configured, push started. */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

    /**
     * Robolectric's application object, passed to both configuration paths and then expected by
     * identity in MessageApplicationHandler.configured.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The recorders' lists are static, so entries from an earlier test would stay and break
        // the List.of comparisons without this clearing.
        MessageActivityHandler.configured.clear();
        // Defaults under which startXGMsgPush reaches MessageMonitor; the push test changes them
        // one at a time.
        MessageActivityHandler.registered = true;
        MessageActivityHandler.token = "device-token";
        MessageApplicationHandler.configured.clear();
        MessageMonitor.started.clear();
    }

    @Test
    public void handlersFoundByNameAreConfiguredAndPushStarts() {
        // A listener with no overrides; only its identity matters, as the second entry of
        // MessageApplicationHandler.configured.
        IMessageReceiveListener listener = new IMessageReceiveListener() { };
        MessageHandler handler = MessageHandler.getInstance();
        handler.init(getClass().getClassLoader());
        handler.configInApplication(app);
        handler.configInActivity(activity);
        handler.setCallback(listener);
        // With registered true and token "device-token", the monitor records "u1:device-token",
        // the uid and token joined by a colon.
        handler.startXGMsgPush("u1");
        // The application and the listener land in one list, so this order shows that
        // configInApplication ran before setCallback reached setMessageListener.
        assertEquals(List.of(app, listener), MessageApplicationHandler.configured);
        assertEquals(List.of(activity), MessageActivityHandler.configured);
        assertEquals(List.of("u1:device-token"), MessageMonitor.started);

        PushInfo push = new PushInfo();
        handler.onPushMessage(push);
        // The pushed PushInfo is expected among the SDK instance's push messages after
        // onPushMessage.
        assertTrue(SYVERIO.getInstance().getPushMessages().contains(push));

        // The registry path reaches the same recorder classes through handleApplication and
        // handleActivity, so its entries are appended after the earlier ones: app after app and
        // listener, activity after activity.
        MessageHandlerRegistry registry = MessageHandlerRegistry.getInstance();
        registry.init(getClass().getClassLoader());
        registry.configApplication(app);
        registry.configActivity(activity);
        assertEquals(List.of(app, listener, app), MessageApplicationHandler.configured);
        assertEquals(List.of(activity, activity), MessageActivityHandler.configured);
    }

    @Test
    public void absentHandlersLeaveConfigurationUndone() { // a loader without the handler classes
        MessageHandler handler = MessageHandler.getInstance();
        handler.init(new ClassLoader(null) { });
        handler.configInApplication(app);
        handler.configInActivity(activity);
        // getMonitor stays null when the monitor class cannot be loaded, and the configure calls
        // above must still return without throwing.
        assertNull(handler.getMonitor());
        MessageHandlerRegistry.getInstance().init(new ClassLoader(null) { });
        MessageHandlerRegistry.getInstance().configApplication(app);
        MessageHandlerRegistry.getInstance().configActivity(activity);
        assertTrue(MessageApplicationHandler.configured.isEmpty() && MessageActivityHandler.configured.isEmpty());
    }

    @Test
    public void absentHandlersLeaveCallbackAndPushUndone() {
        MessageHandler handler = MessageHandler.getInstance();
        handler.init(new ClassLoader(null) { });
        handler.setCallback(new IMessageReceiveListener() { });
        // Neither setCallback nor startXGMsgPush may throw when no monitor was loaded.
        handler.startXGMsgPush("u1");
        assertTrue(MessageMonitor.started.isEmpty());
    }

    @Test
    public void pushStartsOnlyForAUidWithARegisteredHandlerAndAToken() {
        MessageHandler handler = MessageHandler.getInstance();
        handler.init(getClass().getClassLoader());
        // Each of the three calls fails one condition in turn: a uid of a single space, an
        // unregistered handler, then an empty token.
        handler.startXGMsgPush(" ");
        MessageActivityHandler.registered = false;
        handler.startXGMsgPush("u1");
        MessageActivityHandler.registered = true;
        MessageActivityHandler.token = "";
        handler.startXGMsgPush("u2");
        // getDeviceToken reflects the token the handler holds at the time of the call.
        assertEquals("", handler.getDeviceToken());
        assertTrue(MessageMonitor.started.isEmpty());
    }
}
