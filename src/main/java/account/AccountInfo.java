package account;

import android.text.TextUtils;

import com.velberia.xgoversea.android.api.entity.ChannelType;

public class AccountInfo {
    public String userId;
    public String token;
    public String accessToken;
    public int loginType = ChannelType.GUEST;
    // Type codes as digits, checked by the hasType* methods
    public String accountType;

    /**
     * Each hasType* check is a substring test for one digit, so "31" counts as both type 3 and
     * type 1. Null or empty codes mean no type.
     */
    public boolean hasTypeThree() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(ChannelType.FACEBOOK));
    }

    public boolean hasTypeOne() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(ChannelType.GOOGLE));
    }

    public boolean hasTypeSix() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(ChannelType.OVERSEA_PASSPORT));
    }

    public boolean hasTypeFive() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(ChannelType.TWITTER));
    }
}
