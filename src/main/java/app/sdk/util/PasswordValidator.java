/*
 * Accepts a password of 8 to 32 characters only if it contains no CJK unified ideographs, meaning
 * characters from U+4E00 to U+9FA5.
 */
package app.sdk.util;

import java.util.regex.Pattern;

public class PasswordValidator {

    public static boolean isValidPassword(String password){
        // Both bounds are inclusive: "abcdefgh" passes the length check, and a 7- or 33-character
        // string fails.
        if (password.length()<8||password.length()>32)
            return false;
        // 检查是否包含中文汉字
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        int count = 0;
        // 逐个检查每个字符是否是汉字
        for (int i = 0; i < password.length(); i++) {
            String c = password.substring(i, i + 1);
            // Each character is tested separately, and a single match is enough to reject the
            // password.
            if (Pattern.matches("[\u4e00-\u9fa5]", c)) {
                count++;
            }
        }
        // 如果汉字数量大于0，则认为不是合法密码
        if (count > 0) {
            return false;
        }
        return true;
    }
}
