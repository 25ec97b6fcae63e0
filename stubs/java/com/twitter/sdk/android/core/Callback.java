// Stand-in for Twitter Kit's Callback: the outcome of an authorization (a cancel is a failure).
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
