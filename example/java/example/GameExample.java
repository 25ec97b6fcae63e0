// Example: starts the stand-in server and runs GameActivity under Robolectric, printing what the game received.
package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void start() throws Exception {
        // onlyGuestSilentLogin has the same name as the flag that makes LoginManager.prepareLogin
        // call autoLogin instead of opening LoginActivity, so the test needs no input on a login
        // screen.
        StandInServer server = new StandInServer(0, GameActivity.APP_KEY).gameKey(GameActivity.GAME_KEY)
                .config("onlyGuestSilentLogin", true);
        server.start();
        try {
            // What a game's manifest holds: <meta-data android:name="com.velberia.xgoversea.sdk_env" android:value='{"sdkserver":"..."}'/>
            Context app = RuntimeEnvironment.getApplication();
            Bundle metaData = new Bundle();
            metaData.putString("com.velberia.xgoversea.sdk_env", "{\"sdkserver\":\"" + server.url() + "\"}");
            // The meta-data must be in place before the activity is built, because its onCreate
            // inits the SDK.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // A 20-second limit ends the wait, so a callback that never comes makes the assert
            // fail instead of hanging the test.
            long end = System.currentTimeMillis() + 20000;
            while (!game.results().contains("login ") && System.currentTimeMillis() < end) {
                // Idling the main looper runs the callbacks posted there, and the sleep gives
                // background work time to finish.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("The game received:\n" + game.results());
            // The message is the full text, so a failure shows which lines did arrive.
            assertTrue(game.results(), game.results().contains("init success") && game.results().contains("login success"));
        } finally {
            // The server is stopped in finally, so it is also stopped when the assert fails.
            server.stop();
        }
    }
}
