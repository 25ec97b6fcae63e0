/*
 * Drives the privacy agreement screen end to end under Robolectric. showAgreement asks the SDK to
 * show the screen, builds the activity from the intent the game started, and waits until the
 * agreement text is filled in. open clicks a link button, waits until the server records that this
 * device read that document, then returns the URL of the view intent the screen started. The
 * single test checks the text and both link URLs, then answers agree on one screen and disagree on
 * a second one.
 */
package com.velberia.xgoversea.android.activity.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.api.XGOverseaSDK;
import com.velberia.xgoversea.android.api.callback.AgreementCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.sdk.core.SdkConfig;
import testsupport.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementTest extends SdkTestSupport {

    /**
     * Answers reported by the agreement callback, in the order they arrive; the test compares the
     * whole list at the end, so the order matters.
     */
    private final List<String> answers = new ArrayList<>();

    private Activity showAgreement() {
        XGOverseaSDK.getInstance().showAgreementActivity(new AgreementCallback() {
            public void agree() { answers.add("agree"); }
            public void disagree() { answers.add("disagree"); }
        });
        // The SDK starts the screen from the game activity, so the intent is taken from the game's
        // shadow and used to build a real activity instance.
        Activity screen = Robolectric.buildActivity(PrivacyAgreementActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        TextView content = screen.findViewById(R.id.tv_agreement);
        // The text can be filled in after setup, so reading it any earlier could see an empty
        // view.
        waitFor(() -> content.getText().length() > 0);
        return screen;
    }

    private String open(Activity screen, int button, String read) {
        screen.findViewById(button).performClick();
        String device = SdkConfig.getInstance().getDeviceId();
        // Reads are recorded as "device:document", for example the device id followed by ":eula"
        // for the EULA button; waiting for it ensures the screen has reported the read before the
        // view intent is checked.
        waitFor(() -> server.reads().contains(device + ":" + read));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void agreementShowsTheTextOpensTheLinksAndAnswers() {
        initSdk();
        Activity screen = showAgreement();
        assertEquals("Please read and agree to the User License Agreement and the Privacy Policy.",
                ((TextView) screen.findViewById(R.id.tv_agreement)).getText().toString());
        String eula = open(screen, R.id.bt_EULA, "eula");
        // Only the prefix is compared, so the timeZoneId value is not pinned.
        assertTrue(eula, eula.startsWith(server.url() + "/agreement/eula?timeZoneId="));
        String privacy = open(screen, R.id.bt_privacy_policy, "pp");
        assertTrue(privacy, privacy.startsWith(server.url() + "/agreement/pp?timeZoneId="));

        screen.findViewById(R.id.bt_ok).performClick();
        assertTrue(screen.isFinishing());
        // A second screen is needed because the first one finished after agreeing; its right
        // action bar button answers disagree, giving the second entry.
        Activity again = showAgreement();
        again.findViewById(R.id.actionbar_right).performClick();
        assertEquals("[agree, disagree]", answers.toString());
    }
}
