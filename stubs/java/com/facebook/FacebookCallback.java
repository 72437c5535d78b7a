// Stand-in for the Facebook SDK's FacebookCallback (its login and share need Facebook's signed apps and servers).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
