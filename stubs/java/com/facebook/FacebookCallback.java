// Stand-in for Facebook's FacebookCallback: the outcome of a login or share.
package com.facebook;

public interface FacebookCallback<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException error);
}
