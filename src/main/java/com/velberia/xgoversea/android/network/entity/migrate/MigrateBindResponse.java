/*
 * Same shape as the bind-by-code reply plus migrateCodeDataType. Flags and titles say which inputs
 * to show, and uid, type, status and token describe the bound account.
 */
package com.velberia.xgoversea.android.network.entity.migrate;

import com.velberia.xgoversea.android.network.base.BaseResponse;

public class MigrateBindResponse extends BaseResponse {

    public boolean inputMigrate;
    public String inputMigrateCodeTitle;
    public String migrateCodeDigit;
    public String migrateCodeDataType;
    public boolean inputRoleId;
    public String inputRoleIdTitle;
    public String inputUITitle;
    public String type;
    public String uid;
    public String status;
    public String token;

}
