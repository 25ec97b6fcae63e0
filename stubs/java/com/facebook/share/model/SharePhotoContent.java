// Stand-in for Facebook's SharePhotoContent: photos to share; puts extras fb_hashtag, fb_photo_count in the request.
package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(ShareHashtag hashtag, List<SharePhoto> photos) {
        super(hashtag);
        this.photos = photos;
    }

    @Override
    public void writeTo(Intent intent) {
        super.writeTo(intent);
        intent.putExtra("fb_photo_count", photos.size());
    }

    /**
     * Only addPhoto is offered, whereas the real builder also has addPhotos and setPhotos.
     */
    public static class Builder {
        private ShareHashtag hashtag;
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(hashtag, new ArrayList<>(photos));
        }
    }
}
