// Example: a game's start Activity, the game's part only: sets the LoginCallback, inits the SDK with its keys, logs in, shows what came back.
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velberia.xgoversea.android.api.XGOverseaSDK;
import com.velberia.xgoversea.android.api.callback.InitCallback;
import com.velberia.xgoversea.android.api.callback.LoginCallback;
import com.velberia.xgoversea.android.api.entity.UserData;

/**
 * The login callback is set before init, so it is already in place when onInitSuccess starts the
 * login.
 */
public class GameActivity extends Activity {

    /**
     * GameExample gives APP_KEY and GAME_KEY to its server as well, so the SDK and the server use
     * the same keys.
     */
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "example-app-key";
    public static final String GAME_KEY = "example-game-key";

    /**
     * Collects every line passed to show, and results() reads them back for the test.
     */
    private TextView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        results = new TextView(this);
        setContentView(results);

        XGOverseaSDK.getInstance().setLoginCallback(new LoginCallback() {
            public void onLoginSuccess(UserData userData) {
                show("login success: uid=" + userData.uid + " token=" + userData.token);
            }
            public void onLoginCancel() { show("login cancelled"); }
            public void onLoginFailed(int errorCode, String message) { show("login failed: " + errorCode + " " + message); }
            public void onLogoutFinish() { show("logout"); }
        });
        // Login is called only from onInitSuccess; when init fails the activity shows "init
        // failed" and never logs in.
        XGOverseaSDK.getInstance().init(this, APP_ID, APP_KEY, GAME_KEY, new InitCallback() {
            public void onInitSuccess() {
                show("init success");
                // GameActivity.this is needed because inside the anonymous InitCallback, this is
                // the callback.
                XGOverseaSDK.getInstance().login(GameActivity.this);
            }
            public void onInitFailed() { show("init failed"); }
        });
    }

    /**
     * Each line is appended with a newline and also printed to stdout, so the test can search the
     * text and the console shows the same lines.
     */
    private void show(String line) {
        results.append(line + "\n");
        System.out.println("[Game] " + line);
    }

    /**
     * GameExample polls this for "login ", which matches "login success", "login cancelled" and
     * "login failed" but not "logout".
     */
    public String results() {
        return results.getText().toString();
    }
}
