// Stand-in for Twitter Kit's ComposerActivity: its Builder makes an ACTION_SEND Intent (text, image as EXTRA_STREAM, extra tw_user_id).
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity {

    public static class Builder {
        private String text;
        private Uri image;
        private TwitterSession session;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Intent createIntent() {
            // Twitter Kit builds an explicit Intent for its ComposerActivity carrying the
            // session's auth token; this stub makes an implicit ACTION_SEND.
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType(image == null ? "text/plain" : "image/*")
                    .putExtra(Intent.EXTRA_TEXT, text)
                    .putExtra("tw_user_id", session.getUserId());
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
            }
            return intent;
        }
    }
}
