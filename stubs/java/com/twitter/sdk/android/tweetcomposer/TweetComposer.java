// Stand-in for Twitter Kit's TweetComposer: its Builder shows an ACTION_SEND Intent (text with the url appended, image as EXTRA_STREAM).
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text;
        private Uri image;
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public void show() {
            String fullText = url == null ? text : text + " " + url;
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType(image == null ? "text/plain" : "image/*")
                    .putExtra(Intent.EXTRA_TEXT, fullText);
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
            }
            // Twitter Kit targets the Twitter app and falls back to a web tweet intent; this stub
            // always starts one implicit ACTION_SEND.
            context.startActivity(intent);
        }
    }
}
