/*
 * Mutable share payload; the constructor sets the three string fields to empty strings and leaves
 * the video Uri and shareType null.
 */
package com.velberia.xgoversea.android.api.entity;

import android.net.Uri;

public class ShareDate {
    public String shareTitle;
    public String shareLinkUrl;
    public Uri shareVideoFileUri;
    public String sharePicturePath;
    public ShareType shareType;

    public ShareDate(){
        shareTitle = "";
        shareLinkUrl = "";
        sharePicturePath = "";
    }
}
