/*
 * Maps a numeric login type to a platform name: 1 gives "google", 3 "facebook", 5 "twitter", 6
 * "ks" and 9 "guest". Every other value, including 2, 4, 7, 8 and 12, falls to default and returns
 * the empty string, so platformName(4) returns "".
 */
package app.sdk.trace;

public class LoginPlatform {

    public static String platformName(int loginType) {
        String type = "";
        switch (loginType) {
            case 1:
                type = "google";
                break;
            case 2:
            case 4:
            case 7:
            case 8:
            case 12:
            default:
                break;
            case 3:
                type = "facebook";
                break;
            case 5:
                type = "twitter";
                break;
            case 6:
                type = "ks";
                break;
            case 9:
                type = "guest";
                break;
        }
        return type;
    }
}
