/*
 * Gives each Robolectric test a fresh SDK talking to a local StandInServer. Before each test it
 * nulls the SDK's static singletons and builds and starts the server, which subclasses adjust
 * through configure. It then writes the server's URL into the app's sdk_env meta-data, creates the
 * game activity and registers a LoginCallback that records each callback as a string. Tests drive
 * the SDK with initSdk or googleLogin and block with waitFor, which pumps the main looper so
 * callbacks posted from worker threads run. The event lists and lastUser are the state tests
 * assert on, and the server is stopped after each test.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.velberia.xgoversea.android.api.XGOverseaSDK;
import com.velberia.xgoversea.android.api.callback.InitCallback;
import com.velberia.xgoversea.android.api.callback.LoginCallback;
import com.velberia.xgoversea.android.api.entity.UserData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server, points the SDK at it the way a game does (the sdk_env meta-data),
 * and clears the SDK's singletons between tests, since Robolectric keeps static state.
 */
public abstract class SdkTestSupport {

    /**
     * APP_KEY and GAME_KEY go both to the server and to init, so the two sides agree; APP_ID goes
     * to init only.
     */
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "test-app-key";
    public static final String APP_SECRET = "test-app-secret";
    public static final String GAME_KEY = "test-game-key";

    /**
     * Every name must load through Class.forName, or startServer throws before the server is
     * built.
     */
    private static final String[] SINGLETONS = {
            "app.trace.TraceReporter", "app.account.presenter.AccountPresenter",
            "app.account.presenter.AccountRemoteSource", "app.listener.MessageHandlerRegistry",
            "app.login.UserCenterManager", "app.login.SdkManager", "app.login.LoginManager",
            "app.login.BindManager", "app.sdk.trace.TraceReporter", "app.sdk.core.CallbackDispatcher",
            "app.sdk.core.PlatformManager", "app.sdk.core.SdkConfig", "com.facebook.AccessToken",
            "com.google.android.gms.auth.api.signin.GoogleSignIn",
            "com.velberia.xgoversea.android.network.RetrofitManager",
            "com.velberia.xgoversea.android.api.XGOverseaSDK",
            "com.syverio.client.data.XGTraceSender", "com.syverio.client.message.api.MessageHandler",
            "org.greenrobot.eventbus.EventBus", "app.sdk.util.ClipboardUtils"};

    protected StandInServer server;
    protected Activity game;
    /** What the game's LoginCallback received, in order: "success:uid:token", "cancel", "failed:code", "logout". */
    protected final List<String> loginEvents = new ArrayList<>();
    /**
     * Holds one entry per init callback, "success" or "failed"; initSdk waits until it is
     * non-empty.
     */
    protected final List<String> initEvents = new ArrayList<>();
    /**
     * Set by each onLoginSuccess; googleLogin reads its uid.
     */
    protected UserData lastUser;

    /** Options for the server before it starts; override to choose the config it serves. */
    protected void configure(StandInServer server) {
    }

    @Before
    public void startServer() throws Exception {
        // Runs first because XGOverseaSDK is in the list; clearing later would drop the instance
        // the login callback below is registered on.
        clearSingletons();
        server = new StandInServer(0, APP_KEY).gameKey(GAME_KEY).tracePort(0);
        // Overrides run after the defaults are set and before start, so they can replace any of
        // them.
        configure(server);
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        // The meta-data is put on the package info before the activity or the SDK exist, so the
        // first read of sdk_env already sees the server, e.g. {"sdkserver":"<server url>"}. The
        // new Bundle replaces whatever meta-data the package had.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString("com.velberia.xgoversea.sdk_env", "{\"sdkserver\":\"" + server.url() + "\"}");
        info.applicationInfo.metaData = metaData;
        // setup takes the activity through create, start and resume, so it can host views and
        // start activities.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        XGOverseaSDK.getInstance().setLoginCallback(new LoginCallback() {
            public void onLoginSuccess(UserData userData) {
                lastUser = userData;
                loginEvents.add("success:" + userData.uid + ":" + userData.token);
            }
            public void onLoginCancel() { loginEvents.add("cancel"); }
            public void onLoginFailed(int errorCode, String message) { loginEvents.add("failed:" + errorCode); }
            public void onLogoutFinish() { loginEvents.add("logout"); }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Inits the SDK as a game does and waits for the init callback. */
    protected void initSdk() {
        XGOverseaSDK.getInstance().init(game, APP_ID, APP_KEY, GAME_KEY, new InitCallback() {
            public void onInitSuccess() { initEvents.add("success"); }
            public void onInitFailed() { initEvents.add("failed"); }
        });
        // A failed init also ends the wait; callers check initEvents for the outcome.
        waitFor(() -> !initEvents.isEmpty());
    }

    /** Runs the main looper until the condition holds (network answers arrive on worker threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // Sets a ten-second wall-clock deadline, checked only between polls.
        long end = System.currentTimeMillis() + 10000;
        try {
            // If the condition already holds, the loop body never runs and only the final drain
            // follows.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Each pass runs the main looper's queued tasks, where answers from worker threads
                // are posted, then sleeps 10 ms so those threads can progress.
                shadowOf(Looper.getMainLooper()).idle();
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // One more drain after success, so tasks queued along with the awaited event also run
            // before the test goes on.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the login callback has received n events. */
    protected void waitForLoginEvents(int n) {
        // Uses >= rather than == so events beyond n still end the wait.
        waitFor(() -> loginEvents.size() >= n);
    }

    private static void clearSingletons() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Only static, non-final reference fields are nulled: a primitive field can't take
                // null, and a static final one would make set throw.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
                        && !java.lang.reflect.Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Logs in with Google on the login screen through the sign-in stand-in; returns the uid. */
    protected String googleLogin(String googleId, String authCode) {
        com.velberia.xgoversea.android.api.XGOverseaSDK.getInstance().login(game);
        // Robolectric records the Intent that login started without launching it, so LoginActivity
        // is built from that Intent here.
        Activity login = Robolectric.buildActivity(
                com.velberia.xgoversea.android.activity.oversea.LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The click must start an activity for result; its Intent is the request answered just
        // below.
        login.findViewById(com.velberia.oversea.android.R.id.login_button0).performClick();
        android.content.Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // Counted before the result, so the wait is for exactly the event this login causes.
        int before = loginEvents.size();
        // RESULT_OK with both extras is the success case of
        // GoogleSignIn.getSignedInAccountFromIntent.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new android.content.Intent()
                .putExtra("google_id", googleId).putExtra("google_server_auth_code", authCode));
        waitForLoginEvents(before + 1);
        // lastUser is set only by onLoginSuccess, so this is the uid of the latest successful
        // login.
        return lastUser.uid;
    }
}
