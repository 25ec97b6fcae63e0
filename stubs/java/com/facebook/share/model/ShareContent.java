// Stand-in for Facebook's ShareContent: the base of what ShareDialog shows; puts extra fb_hashtag in the request.
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {

    private final ShareHashtag hashtag;

    ShareContent(ShareHashtag hashtag) {
        this.hashtag = hashtag;
    }

    /** Writes this content into the share request Intent. */
    public void writeTo(Intent intent) {
        intent.putExtra("fb_hashtag", hashtag == null ? null : hashtag.hashtag);
    }
}
