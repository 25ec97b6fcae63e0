package account;

import android.text.TextUtils;

public class AccountInfo {
    public String userId;
    public String token;
    public String accessToken;
    public int loginType = 9;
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
        return accountType.contains(String.valueOf(3));
    }

    public boolean hasTypeOne() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(1));
    }

    public boolean hasTypeSix() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(6));
    }

    public boolean hasTypeFive() {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }
        return accountType.contains(String.valueOf(5));
    }
}
