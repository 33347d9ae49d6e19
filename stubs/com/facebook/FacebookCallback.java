// Stands in for com.facebook.FacebookCallback (Facebook SDK, see FacebookSdk): the outcome of a
// Facebook operation such as login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
