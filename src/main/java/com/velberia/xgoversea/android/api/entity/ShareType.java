/*
 * Content kinds a ShareDate declares through its shareType field.
 */
package com.velberia.xgoversea.android.api.entity;

public enum ShareType {
    LINKURL,
    PHOTO,
    VEDIO
}
