/*
 * Task outcome: a JSON object on success, or a bare failure.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

public interface M6_TaskCompleted {
    void onSuccess(JSONObject data);
    void onFailure();
}
