/*
 * IOException that carries a server error code and message, so a failed body conversion can be
 * thrown through IOException paths.
 */
package com.velberia.xgoversea.android.network.base;

import java.io.IOException;

public class ErrorResponse extends IOException {
    public int code;
    public String message;
}
