// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): what the game asks to share.
package com.syverio.client.api.entity;

public class ShareInfo {
    private final String shareChannel;
    private final String shareTitle;
    private final String shareLinkUrl;
    private final String sharePicturePath;

    /** shareChannel is "facebook" or "twitter"; the link and picture path may be null. */
    public ShareInfo(String shareChannel, String shareTitle, String shareLinkUrl, String sharePicturePath) {
        this.shareChannel = shareChannel;
        this.shareTitle = shareTitle;
        this.shareLinkUrl = shareLinkUrl;
        this.sharePicturePath = sharePicturePath;
    }

    public String getShareChannel() {
        return shareChannel;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareLinkUrl() {
        return shareLinkUrl;
    }

    public String getSharePicturePath() {
        return sharePicturePath;
    }
}
