// Stand-in for the Facebook SDK's ShareDialog (its sharing needs Facebook's signed apps and servers). Link
// content can always be shown (the SDK falls back to its web dialog). show starts the share screen for a
// result with the request code 0xface + 1, its intent carrying the link; the screen answers RESULT_OK with
// the extra "postId" of the post it made (onSuccess), or another result (onCancel).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.platform.PLATFORM_ACTIVITY";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        registerShareCallback(callbackManager, CallbackManagerImpl.SHARE_REQUEST_CODE, callback);
    }

    public void show(ShareLinkContent content) {
        // Unlike the SDK, there is no web-dialog fallback: the intent is always started, and with
        // no handler for ACTION_SHARE this throws ActivityNotFoundException.
        activity.startActivityForResult(shareIntent(content, null), CallbackManagerImpl.SHARE_REQUEST_CODE);
    }

    static Intent shareIntent(ShareLinkContent content, String targetPackage) {
        Intent intent = new Intent(ACTION_SHARE)
                .putExtra("title", content.getContentTitle())
                .putExtra("description", content.getContentDescription())
                .putExtra("link", content.getContentUrl() == null ? null : content.getContentUrl().toString())
                .putExtra("picture", content.getImageUrl() == null ? null : content.getImageUrl().toString());
        return targetPackage == null ? intent : intent.setPackage(targetPackage);
    }

    static void registerShareCallback(CallbackManager callbackManager, int requestCode,
                                      final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // The SDK reports failures through onError; here every result other than RESULT_OK
                // becomes onCancel, and RESULT_OK with no data gives a null post id.
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }
}
