package account;

import android.text.TextUtils;

import com.velberia.xgoversea.android.api.entity.ChannelType;

public class AccountInfo {
    public String userId;
    public String token;
    public String accessToken;
    public int loginType = ChannelType.GUEST;
    // Type codes as digits, checked by the has* methods (hasGoogle, hasFacebook, ...)
    public String accountType;

    /**
     * Each has* check is a substring test for one digit, so "31" counts as both type 3 and
     * type 1. Null or empty codes mean no type.
     */
    public boolean hasFacebook() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(ChannelType.FACEBOOK));
    }

    public boolean hasGoogle() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(ChannelType.GOOGLE));
    }

    public boolean hasPassport() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(ChannelType.OVERSEA_PASSPORT));
    }

    public boolean hasTwitter() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(ChannelType.TWITTER));
    }
}
