/*
 * Photo upload result: the parsed JSON object with the raw response text, or a failure.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

public interface OnUploadPhotoCompleted {
    void onComplete(final JSONObject jObj, final String response);

    void onFailure();
}
