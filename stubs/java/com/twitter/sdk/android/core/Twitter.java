// Stand-in for Twitter Kit's Twitter: the initialized kit.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    private static Twitter instance;

    private Twitter() {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new Twitter();
        }
    }

    /** Null until initialize is called. */
    public static Twitter getInstance() {
        return instance;
    }
}
