/*
 * Reply to a migrate-code check, adding an ID token, tip text and an agreement link to the base
 * code and message.
 */
package com.velberia.xgoversea.android.network.entity.migrate;

import com.velberia.xgoversea.android.network.base.BaseResponse;

public class CheckMigrateCodeResponse extends BaseResponse {
    public String migrateIdToken;
    public String migrateTips;
    public String agreementUrl;

}
