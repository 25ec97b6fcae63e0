/*
 * Drives XGOverseaSDK.share under Robolectric for two channels and checks what reaches the
 * ShareCallback. Channel 3 is a request that carries fb_ extras. Channel 5 first starts an
 * authorization activity and then a tweet composer. share() captures the activity started for
 * result, result() answers it through onActivityResult, and composerBroadcast() delivers the
 * composer's outcome. Each callback appends one string to results, so a single toString comparison
 * checks both the outcomes and their order.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.velberia.xgoversea.android.api.XGOverseaSDK;
import com.velberia.xgoversea.android.api.callback.ShareCallback;
import com.velberia.xgoversea.android.api.entity.ShareDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import testsupport.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends SdkTestSupport {

    private final List<String> results = new ArrayList<>();

    /**
     * Encodes each outcome as text: cancel keeps only the code, while fail keeps the code and the
     * message, as in "fail:1800:network down".
     */
    private final ShareCallback callback = new ShareCallback() {
        public void onShareSuccess() { results.add("success"); }
        public void onShareCancel(int errorCode, String message) { results.add("cancel:" + errorCode); }
        public void onShareFail(int errorCode, String message) { results.add("fail:" + errorCode + ":" + message); }
    };

    /**
     * An empty picture path gives a link share; a path to a real image turns channel 3 into a
     * photo share, as the first test shows.
     */
    private static ShareDate shareDate(String title, String link, String picture) {
        ShareDate date = new ShareDate();
        date.shareTitle = title;
        date.shareLinkUrl = link;
        date.sharePicturePath = picture;
        return date;
    }

    /** Shares on the channel and returns the request the SDK started from the game. */
    private Intent share(int channel, ShareDate date) {
        XGOverseaSDK.getInstance().share(game, channel, date, callback);
        // Reading the next activity started for result consumes it, so each share sees its own
        // request rather than an earlier one.
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    private static void result(int requestCode, int resultCode, Intent data) {
        XGOverseaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        waitFor(() -> true);
    }

    /** Shares a link on Twitter: authorization, then the composer; returns the composer Intent. */
    private Intent shareOnTwitter() {
        // Answering request 5001 with a user id, token and secret lets the SDK start the composer
        // as a plain activity, so it is read with getNextStartedActivity rather than from the
        // for-result queue.
        Intent auth = share(5, shareDate("Come play", "https://game.example/t", ""));
        assertEquals("stub.twitter.AUTHORIZE", auth.getAction());
        result(5001, Activity.RESULT_OK, new Intent().putExtra("tw_user_id", 42L)
                .putExtra("tw_token", "tw-token").putExtra("tw_secret", "tw-secret"));
        return shadowOf(game).getNextStartedActivity();
    }

    private void composerBroadcast(String action) {
        // The outcome name, e.g. UPLOAD_SUCCESS or TWEET_COMPOSE_CANCEL, is appended to the
        // composer's action prefix.
        game.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer." + action));
        waitFor(() -> true);
    }

    @Test
    public void shareToFacebookAndTwitterReachesTheCallback() throws Exception {
        initSdk();
        // For a link share the title travels as fb_hashtag and the link as fb_link.
        Intent link = share(3, shareDate("#game", "https://game.example/s", ""));
        assertEquals("https://game.example/s", link.getStringExtra("fb_link"));
        assertEquals("#game", link.getStringExtra("fb_hashtag"));
        result(3002, Activity.RESULT_OK, new Intent());

        // Writes a real 4x4 PNG so the path points at a decodable image; with it the request
        // carries fb_photo_count 1 and no fb_link.
        File picture = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent photo = share(3, shareDate("#game", "https://game.example/s", picture.getPath()));
        assertEquals(1, photo.getIntExtra("fb_photo_count", 0));
        assertEquals(null, photo.getStringExtra("fb_link"));
        result(3002, Activity.RESULT_OK, new Intent());

        Intent composer = shareOnTwitter();
        // The composer text is the title, a newline and the link; the authorized user id 42 is
        // passed through.
        assertEquals("Come play\nhttps://game.example/t", composer.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(42L, composer.getLongExtra("tw_user_id", 0));
        composerBroadcast("UPLOAD_SUCCESS");
        assertEquals("[success, success, success]", results.toString());
    }

    @Test
    public void shareResultsAreMappedPerChannel() {
        initSdk();
        // Mapping traced by the final assertion: a canceled result on 3002 gives fail 1700 with
        // SHARE_CANCELED, RESULT_OK with fb_error gives fail 1800 with that text, the composer's
        // cancel gives cancel 1700, and an upload failure gives fail 1800 with "share fail".
        share(3, shareDate("#game", "https://game.example/s", ""));
        result(3002, Activity.RESULT_CANCELED, null);
        share(3, shareDate("#game", "https://game.example/s", ""));
        result(3002, Activity.RESULT_OK, new Intent().putExtra("fb_error", "network down"));

        shareOnTwitter();
        composerBroadcast("TWEET_COMPOSE_CANCEL");
        composerBroadcast("UPLOAD_FAILURE");
        assertEquals("[fail:1700:SHARE_CANCELED, fail:1800:network down, cancel:1700, fail:1800:share fail]",
                results.toString());
    }

    @Test
    public void twitterAuthorizationRefusedFailsTheShare() {
        initSdk();
        share(5, shareDate("Come play", "https://game.example/t", ""));
        // A refused authorization ends the share as fail 1800.
        result(5001, Activity.RESULT_CANCELED, null);
        assertEquals("[fail:1800:Authorization canceled]", results.toString());
    }
}
