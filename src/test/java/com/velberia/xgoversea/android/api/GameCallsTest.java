/*
 * Checks that game-facing calls reach third-party services. purchased must log exactly one
 * Facebook purchase event whose text carries the amount and each item field. Achievement and
 * leaderboard calls must start Play Games screens with fixed request codes, and update the records
 * kept for the account that googleLogin signed in.
 */
package com.velberia.xgoversea.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.PlayGamesRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import testsupport.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest extends SdkTestSupport {

    @Test
    public void purchasedLogsTheFacebookPurchaseEvent() {
        initSdk();
        // The assertions below tie the arguments to the event: 2 becomes fb_num_items, 1001
        // fb_content_id, the date string fb_content_type, "USD" fb_currency, and 4.99 the value
        // after the event name; the leading 3 is not checked.
        XGOverseaSDK.getInstance().purchased(3, 2, "2024-05-01 10:00", 1001, "USD", 4.99);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppEventsLogger");
        // Exactly one log entry shows the event is logged once per purchase.
        assertEquals(1, logs.size());
        String event = logs.get(0).msg;
        assertTrue(event, event.startsWith("fb_mobile_purchase 4.99 "));
        for (String value : new String[]{"fb_num_items=2", "fb_content_id=1001",
                "fb_content_type=2024-05-01 10:00", "fb_currency=USD"}) {
            assertTrue(event, event.contains(value));
        }
    }

    @Test
    public void achievementsAndLeaderboardsReachPlayGamesForTheSignedInAccount() {
        initSdk();
        googleLogin("player-9", "code-9");
        XGOverseaSDK sdk = XGOverseaSDK.getInstance();

        sdk.showAchievements(game);
        ShadowActivity.IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("stub.google.ACHIEVEMENTS", shown.intent.getAction());
        assertEquals(2, shown.requestCode);

        sdk.unlockAchievement(game, "ach-steps", 3);
        // Steps add up for the same achievement, so 3 then 2 gives 5; the call without a step
        // count unlocks ach-once outright.
        sdk.unlockAchievement(game, "ach-steps", 2);
        sdk.unlockAchievement(game, "ach-once");
        assertEquals(Integer.valueOf(5), PlayGamesRecords.steps("player-9", "ach-steps"));
        assertTrue(PlayGamesRecords.unlocked("player-9", "ach-once"));

        sdk.showLeaderboard(game, "board-1");
        shown = shadowOf(game).getNextStartedActivityForResult();
        Intent board = shown.intent;
        assertEquals("board-1", board.getStringExtra("google_leaderboard_id"));
        // Leaderboards use request code 3, while achievements above use 2.
        assertEquals(3, shown.requestCode);
        sdk.updateLeaderboards(game, "board-1", 1234L);
        // The score is stored under "player-9", the account signed in above, keyed by board id.
        assertEquals(Long.valueOf(1234L), PlayGamesRecords.score("player-9", "board-1"));
    }
}
