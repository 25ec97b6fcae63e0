/*
 * Reply to binding by migrate code. Flags and titles tell the UI whether to ask for a migrate code
 * or a role ID, and uid, type, status and token describe the resulting account.
 */
package com.velberia.xgoversea.android.network.entity.migrate;

import com.velberia.xgoversea.android.network.base.BaseResponse;

public class MigrateBindByCodeResponse extends BaseResponse {

    public boolean inputMigrate;
    public String inputMigrateCodeTitle;
    public String migrateCodeDigit;
    public boolean inputRoleId;
    public String inputRoleIdTitle;
    public String inputUITitle;
    public String type;
    public String uid;
    public String status;
    public String token;

}
