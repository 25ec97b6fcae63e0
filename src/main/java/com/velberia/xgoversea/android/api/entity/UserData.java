/*
 * Plain holder of the uid and token passed to LoginCallback.onLoginSuccess.
 */
package com.velberia.xgoversea.android.api.entity;

public class UserData {
    public String uid;
    public String token;

    public UserData(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
