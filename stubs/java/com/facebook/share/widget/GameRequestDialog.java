// Stand-in for the Facebook SDK's game request dialog (com.facebook.share.widget.GameRequestDialog): it
// opens the stand-in Facebook screen for the request; the host hands the result to the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final class Result {
        private final String requestId;

        public Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(GameRequestContent content) {
        FacebookActivity.start(activity, FacebookActivity.GAME_REQUEST, String.valueOf(content), FacebookActivity.GAME_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(FacebookActivity.GAME_REQUEST_CODE, (int resultCode, Intent data) -> {
            // Any result other than RESULT_OK with data reaches onCancel, so this stub never calls
            // onError, which the SDK uses for failed requests.
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new Result(data.getStringExtra("id")));
            } else {
                callback.onCancel();
            }
        });
    }
}
