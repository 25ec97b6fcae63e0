/*
 * Account data returned during migration. It extends the base code and message with credentials,
 * migrate codes, tokens, a download link and tip texts, and Gson fills the public fields by name.
 */
package com.velberia.xgoversea.android.network.entity.migrate;

import com.velberia.xgoversea.android.network.base.BaseResponse;

public class MarvelousUserData extends BaseResponse {

    public String token;
    public String uid;
    public String name;
    public String password;
    public String ext;
    public String migrateCode;
    public String enMigrateCode;
    public String downloadUrl;
    public String registerNonce;
    public String appIdToken;
    public String appAccessToken;
    public String alreadyMigratedTips;
    public String migrateTips;
}
