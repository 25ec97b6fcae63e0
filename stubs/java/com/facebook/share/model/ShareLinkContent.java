// Stand-in for Facebook's ShareLinkContent: a link to share; puts extras fb_hashtag, fb_link in the request.
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

/**
 * Writes the link to a share Intent as extra fb_link; Facebook's ShareLinkContent has no such
 * method.
 */
public class ShareLinkContent extends ShareContent {

    private final Uri contentUrl;

    private ShareLinkContent(ShareHashtag hashtag, Uri contentUrl) {
        super(hashtag);
        this.contentUrl = contentUrl;
    }

    @Override
    public void writeTo(Intent intent) {
        super.writeTo(intent);
        intent.putExtra("fb_link", contentUrl == null ? null : contentUrl.toString());
    }

    public static class Builder {
        private ShareHashtag hashtag;
        private Uri contentUrl;

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(hashtag, contentUrl);
        }
    }
}
