/*
 * Checks which linked providers AccountInfo reports for an accountType string of digit codes. The
 * helper rebuilds the digits from the four has-checks in the fixed order 1, 3, 5, 6.
 */
package account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    /** Google 1, Facebook 3, Twitter 5, passport 6, as the user centre reads them. */
    private static String linked(String flagCodes) {
        AccountInfo account = new AccountInfo();
        account.accountType = flagCodes;
        return (account.hasGoogle() ? "1" : "") + (account.hasFacebook() ? "3" : "")
                + (account.hasTwitter() ? "5" : "") + (account.hasPassport() ? "6" : "");
    }

    @Test
    public void linkedTypesComeFromTheTypeDigits() {
        assertEquals("", linked(null));
        assertEquals("", linked(""));
        assertEquals("", linked("9"));
        assertEquals("35", linked("953"));
        // Input order is not kept: "6513" comes back as "1356", and null, empty or "9" give
        // nothing.
        assertEquals("1356", linked("6513"));
    }
}
