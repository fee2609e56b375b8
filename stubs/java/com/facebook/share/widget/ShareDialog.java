// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): it opens the
// stand-in Facebook screen for the content; the host hands the result to the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here, for any content type; the SDK's ShareDialog.canShow answers false for
     * content that no available share dialog can show.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(ShareContent content, Mode mode) {
        FacebookActivity.start(activity, FacebookActivity.SHARE, mode + " " + content, FacebookActivity.SHARE_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(FacebookActivity.SHARE_CODE, (int resultCode, Intent data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("id")));
            } else {
                callback.onCancel();
            }
        });
    }
}
