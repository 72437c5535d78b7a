// Stand-in for the Facebook SDK's ShareApi (posts through Facebook's Graph servers, which cannot be had). A
// post needs the current token with publish_actions; the post made is named userId_time and logged.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

    public static void share(final ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.getPermissions().contains("publish_actions")) {
                    callback.onError(new FacebookException("Insufficient permission: publish_actions is required"));
                    return;
                }
                // No Graph request is made, unlike the SDK: the post id is built locally from the
                // user id and the clock.
                String postId = token.getUserId() + "_" + System.currentTimeMillis();
                Log.i("ShareApi", "posted " + postId + " link=" + content.getContentUrl());
                callback.onSuccess(new Sharer.Result(postId));
            }
        });
    }
}
