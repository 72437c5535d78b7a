// Stand-in for the Facebook SDK's SendButton (Messenger send; needs Facebook's signed apps): a click starts
// Messenger (com.facebook.orca) for a result with the request code 0xface + 2, the intent carrying the link;
// RESULT_OK gives onSuccess (a message has no post id), another result onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class SendButton extends Button {
    private ShareLinkContent shareContent;

    public SendButton(Context context) {
        super(context);
        setText("Send");
    }

    public void setShareContent(ShareLinkContent shareContent) {
        this.shareContent = shareContent;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ShareDialog.registerShareCallback(callbackManager, CallbackManagerImpl.MESSAGE_REQUEST_CODE, callback);
    }

    @Override
    public boolean performClick() {
        // The SDK's button goes through its Messenger dialog; here Messenger is started directly,
        // so a device without that package gets ActivityNotFoundException.
        boolean handled = super.performClick();
        ((Activity) getContext()).startActivityForResult(ShareDialog.shareIntent(shareContent, "com.facebook.orca"),
                CallbackManagerImpl.MESSAGE_REQUEST_CODE);
        return handled;
    }
}
